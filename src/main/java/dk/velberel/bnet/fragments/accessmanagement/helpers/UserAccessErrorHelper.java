/*
 * Turns an HTTP status code from a user-administration request into a localized message and shows
 * it as a long toast. Codes 403, 417 and 500 all show the general error text, while 406, 409 and
 * 412 each show their own specific text. Any other code falls through the switch and shows
 * nothing.
 */
package dk.velberel.bnet.fragments.accessmanagement.helpers;

import android.content.Context;
import android.widget.Toast;

import dk.velberel.bnet.R;

public class UserAccessErrorHelper
{

    public static void handleErrorMessages(int statusCode, Context context)
    {
        switch (statusCode)
        {
            case 403:
                    resetFormWithError(context.getString(R.string.general_error), context);
                break;
            case 406:
                resetFormWithError(context.getString(R.string.more_menu_user_administration_alert_password_not_up_to_standard_message), context);
                break;
            case 409:
                resetFormWithError(context.getString(R.string.more_menu_user_administration_alert_username_exist_message), context);
                break;
            case 412:
                resetFormWithError(context.getString(R.string.more_menu_user_administration_alert_login_already_exist_message), context);
                break;
            case 417:
                resetFormWithError(context.getString(R.string.general_error), context);
                break;
            case 500:
                resetFormWithError(context.getString(R.string.general_error), context);
                break;
        }
    }

    /**
     * Only displays the toast; no form field is cleared or changed here, so callers must reset
     * their own inputs.
     */
    private static void resetFormWithError(String errorMessage, Context context) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

}
