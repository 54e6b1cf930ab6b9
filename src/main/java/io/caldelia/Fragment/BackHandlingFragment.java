package io.caldelia.Fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class BackHandlingFragment extends Fragment {
    /**
     * The first visible back handler that consumes the press stops the search, so the remaining
     * fragments are not asked.
     */
    public static boolean handleBackPressInVisibleFragments(final FragmentManager fragmentManager) {
        final List<Fragment> fragments = fragmentManager.getFragments();
        // A null fragment list is treated as empty, and the result is false.
        if (fragments != null) {
            for (final Fragment child : fragments) {
                if (child != null
                        && child.isVisible()
                        && child instanceof BackHandlingFragment
                        && ((BackHandlingFragment) child).handleBackPress()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Give child Fragments a chance to handle the back press first.
     * Fragments will achieve this by overriding their own handleBackPress
     * and returning true. If no child handles it, the own back stack is popped
     * when this fragment is visible to the user and the stack is not empty.
     */
    protected boolean handleBackPress() {
        final FragmentManager fragmentManager = getChildFragmentManager();

        boolean result;

        if (handleBackPressInVisibleFragments(fragmentManager)) {
            return true;
        }

        // The hint check keeps an off-screen page from popping its own stack.
        if (getUserVisibleHint() && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            result = true;
        } else {
            result = false;
        }

        return result;
    }
}
