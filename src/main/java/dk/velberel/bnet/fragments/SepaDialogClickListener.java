/*
 * Dialog click listener that forwards each click, with its dialog and button number, to a static
 * SepaFragment handler for the fragment it was built with.
 */
package dk.velberel.bnet.fragments;

import android.content.DialogInterface;

public final class SepaDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SepaFragment fragment;

    public SepaDialogClickListener(SepaFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
            @Override
            public final void onClick(DialogInterface dialog, int clickedButtonNumber) {
                switch(action){
                    case 0:
                        SepaFragment.confirmWithdrawal(fragment, dialog, clickedButtonNumber);
                        break;
                    // Any action other than 0, including negative values, is handled as a cancel.
                    default:
                        SepaFragment.cancelWithdrawal(fragment, dialog, clickedButtonNumber);
                        break;
                }
            }
        }
