/*
 * Routes a view click to one of three static handlers on CheckinNotificationPreferenceFragment,
 * chosen by the index fixed at construction: 0 calls openAppSettings, 1 calls
 * openLocationSettings, and anything else calls toggleBluetooth, each given the fragment and the
 * clicked view.
 */
package dk.velberel.bnet.fragments.settings;

import android.view.View;

/**
 * Forwards a click to the fragment's handler chosen by the action index.
 */
public final class CheckinClickListener implements View.OnClickListener{
    public final int action;
    public final CheckinNotificationPreferenceFragment fragment;

    public CheckinClickListener(CheckinNotificationPreferenceFragment fragment, int actionID){
        this.action = actionID;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view){
        switch(action){
            case 0: CheckinNotificationPreferenceFragment.openAppSettings(this.fragment, view);
                break;
            case 1: CheckinNotificationPreferenceFragment.openLocationSettings(this.fragment, view);
                break;
            // Every index other than 0 and 1, negatives included, falls through to
            // toggleBluetooth.
            default: CheckinNotificationPreferenceFragment.toggleBluetooth(this.fragment, view);
                break;
        }
    }
}
