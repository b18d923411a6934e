/*
 * Dispatches a click to one of three SmsLoginActivity actions, chosen by the index fixed at
 * construction, through the activity's static dispatch methods.
 */
package dk.velberel.bnet.activities.login;

import android.view.View;

/*
    Forwards a click to the SmsLoginActivity action selected by index.
 */

public final class SmsLoginClickListener implements View.OnClickListener {
    public final int index;
    public final SmsLoginActivity activity;
    public SmsLoginClickListener(SmsLoginActivity a, int i){
        activity = a;
        index = i;
    }
    @Override
    public final void onClick(View v) {
        switch (index){
            case 0:
                SmsLoginActivity.dispatchFingerprintTooltip(activity, v);
                break;
            case 1:
                SmsLoginActivity.dispatchForgotPassword(activity, v);
                break;
            // Index 2, used for the send-code-by-email text, and any index other than 0 or 1
            // resubmit the login by email.
            default:
                SmsLoginActivity.dispatchLoginSubmit(activity, v);
                break;
        }
    }
}
