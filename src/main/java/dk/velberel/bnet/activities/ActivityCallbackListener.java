package dk.velberel.bnet.activities;

import androidx.fragment.app.Fragment;

/**
 * What a fragment may ask of the activity hosting it (BNetActivity).
 */
public interface ActivityCallbackListener {
    void setProgressVisibility(boolean isVisible);

    void setMoreMenuButtonVisible(boolean visible);

    void switchFragment(Fragment fragment);

    void removeLastFragment();

    /**
     * The same as removeLastFragment, but for popCount fragments.
     */
    void removeLastFragment(int popCount);

    void replaceFragment(Fragment fragment);

    void updateBadge();
}
