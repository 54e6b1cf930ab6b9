/*
 * Supplies the main view pager with four pages, each a HostFragment wrapping a browse, search,
 * playlists or related fragment, in that order. The list is filled once in the constructor, so the
 * pager and other callers get the same instances and the count stays at four.
 */
package io.caldelia.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import io.caldelia.Fragment.BrowseFragment;
import io.caldelia.Fragment.HostFragment;
import io.caldelia.Fragment.PlaylistsFragment;
import io.caldelia.Fragment.RelatedFragment;
import io.caldelia.Fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        addFragments();
    }

    private void addFragments() {
        fragments.add(HostFragment.newInstance(new BrowseFragment()));
        fragments.add(HostFragment.newInstance(new SearchFragment()));
        fragments.add(HostFragment.newInstance(new PlaylistsFragment()));
        fragments.add(HostFragment.newInstance(new RelatedFragment()));

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Lets code outside the pager reach a page's fragment by index; an index outside 0 to 3 throws
     * IndexOutOfBoundsException.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
