/*
 * Hosts one fragment inside its own layout, adding it through the child fragment manager so that
 * later fragments can be stacked above it. newInstance must set the hosted fragment before the
 * view is first created; onCreateView then adds it without a back-stack entry, so a back press
 * never removes it. Fragments added later with showFragment(x, true) go on the child back stack,
 * which the inherited handleBackPress pops. When the hosted fragment is a BrowseFragment, the
 * depth of that stack turns the action bar's up arrow on or off. onDetach clears the framework's
 * private child manager by reflection.
 */
package io.caldelia.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.audiorave.R;

import java.lang.reflect.Field;

public class HostFragment extends BackHandlingFragment {

    /**
     * Set only by newInstance and kept in the field rather than in arguments, so an instance built
     * through the empty constructor hosts nothing.
     */
    private Fragment hostedFragment;

    public HostFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.host_fragment, container, false);

        // The hosted fragment is added with the first view only, and not to the back stack; a view
        // made again gets it back from the child manager, which keeps it.
        boolean hosted = hostedFragment != null && hostedFragment.isAdded();
        if(hostedFragment != null && !hosted) {
            showFragment(hostedFragment, false);
        }

        // The back-stack listener is registered with the first view only, so there is one.
        if(hostedFragment != null && hostedFragment instanceof BrowseFragment && !hosted) {
            // The up arrow follows the child back stack, for example: showFragment(x, true) raises
            // the count to 1 and the arrow appears; popping it brings the count back to 0 and the
            // arrow is hidden.
            getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if(getChildFragmentManager().getBackStackEntryCount() > 0
                            && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
                        ((AppCompatActivity)getActivity()).getSupportActionBar()
                                .setDisplayHomeAsUpEnabled(true);
                    } else {
                        ((AppCompatActivity)getActivity()).getSupportActionBar()
                                .setDisplayHomeAsUpEnabled(false);
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Passing true lets handleBackPress undo the add by popping the child back stack; passing
     * false, as onCreateView does, makes the fragment permanent in this container.
     */
    public void showFragment(Fragment hostedFragment, boolean addToBackstack) {
        if(addToBackstack) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.hosted_fragment, hostedFragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.hosted_fragment, hostedFragment)
                    .commit();
        }
    }

    public static HostFragment newInstance(Fragment fragment) {
        HostFragment hostFragment = new HostFragment();
        hostFragment.hostedFragment = fragment;
        return hostFragment;
    }

    public Fragment getHostedFragment() {
        return hostedFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the child fragment manager so a stale one is not reused after detach
        try {
            // The field is looked up by name on the support Fragment class, so if it is absent the
            // RuntimeException below makes onDetach fail.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }
}
