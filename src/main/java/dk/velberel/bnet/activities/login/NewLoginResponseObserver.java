/*
 * Routes each observed change to one of eight static result handlers on NewLoginActivity, using
 * the index fixed at construction. One class can therefore serve every login request stream by
 * creating one instance per index. The observed value is cast to RequestResponseResource before
 * the handler gets it.
 */
package dk.velberel.bnet.activities.login;

import androidx.lifecycle.Observer;

import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

/*
    Forwards an observed result to the NewLoginActivity handler selected by index.
 */
public final class NewLoginResponseObserver implements Observer {

    public final int index;
    public final NewLoginActivity activity;

    public NewLoginResponseObserver(NewLoginActivity activity, int i){
        index = i;
        this.activity = activity;
    }
    @Override
    public final void onChanged(Object o) {
        // A value of any other type throws ClassCastException here; a null value passes the cast
        // and reaches the handler as null.
        RequestResponseResource response = (RequestResponseResource) o;
        switch (index){
            case 0:
                NewLoginActivity.handlePostLoginResult(activity, response);
                break;
            case 1:
                NewLoginActivity.handleChallengeRequestResult(activity, response);
                break;
            case 2:
                NewLoginActivity.handleChallengeAnswerResult(activity, response);
                break;
            case 3:
                NewLoginActivity.handleUserCredentialsResult(activity, response);
                break;
            case 4:
                NewLoginActivity.handleForgotPasswordResult(activity, response);
                break;
            case 5:
                NewLoginActivity.handleUserMeProfileResult(activity, response);
                break;
            case 6:
                NewLoginActivity.handleRetrieveInstanceGuidResult(activity, response);
                break;
            // Every index outside 0 to 6, including negative values and anything from 7 upward,
            // reaches the send-instance-GUID handler.
            default:
                NewLoginActivity.handleSendInstanceGuidResult(activity, response);
                break;
        }
    }
}
