/*
 * Sends a top bar right-button click to a static handler on one of three fragment types, chosen by
 * pageType: 0 goes to PickupFragment, 1 to CreatedUserListFragment and any other value to
 * NorneRexListFragment.
 */
package dk.velberel.bnet.area.attendance.old;

import dk.velberel.bnet.area.createuserinvitation.CreatedUserListFragment;
import dk.velberel.bnet.area.nornerex.NorneRexListFragment;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.sharedmenu.MenuTopbar;

/**
 * Shared top bar right-button listener; the page type selects which fragment handles the click.
 */
public final class RightClickDispatcher implements MenuTopbar.OnMenuRightClicked {

    public final int pageType;
    public final BaseFragment fragment;

    public RightClickDispatcher(BaseFragment fragment, int pageType) {
        this.pageType = pageType;
        this.fragment = fragment;
    }

    @Override public void onMenuRightClick() {
        // The fragment is cast to the class that pageType selects, so the two constructor
        // arguments must match or the click throws ClassCastException.
        switch (pageType) {
            case 0:
                PickupFragment.runSetupViewLambda((PickupFragment) fragment);
                break;
            case 1:
                CreatedUserListFragment.onToolbarAddClicked((CreatedUserListFragment) fragment);
                break;
            default:
                NorneRexListFragment.onToolbarAddClicked((NorneRexListFragment) fragment);
                break;
        }
    }
}
