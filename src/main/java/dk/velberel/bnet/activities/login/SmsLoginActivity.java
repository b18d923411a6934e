/*
 * Runs a two-step SMS login screen. The username and password are sent as a challenge request, and
 * on success the form swaps to an SMS code field; that code is then submitted with the same
 * credentials. Once the code is accepted, getMe is called. The profile delivered to acceptResponse
 * is stored, the device's instance GUID is registered where needed, and login data is loaded
 * through AppCacheUtils. The doneLoading callback then checks terms-of-service status before
 * opening BNetActivity in a cleared task. Every step shares the view fields inherited from
 * LoginBaseActivity and the usernames list.
 */
package dk.velberel.bnet.activities.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementDialog;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmsLoginActivity extends LoginBaseActivity implements AppCacheUtils.OnLoadListener{

    private ImageButton mEmailSignInButton;
    private TextView mAppName;
    /**
     * Used only by focusOnView to bring the SMS code field into sight after a wrong code.
     */
    private ScrollView mSmsScrollView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);

        cleanPrefs();

        mAppName = (TextView) findViewById(R.id.textView10);
        // Names longer than 12 characters get a smaller title; a 13-character name is drawn at 30
        // sp, since setTextSize(float) takes scaled pixels.
        if (mAppName.getText().length() > 12) {
            mAppName.setTextSize(30);
        }
        ViewUtils.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mUserView = (AutoCompleteTextView) findViewById(R.id.sms_username);
        // The name saved by the last successful challenge request, or null when none is stored; it
        // also decides below which field gets focus.
        String userName = PrefUtils.getFromPrefs(this, "smsUsername", null);
        mUserView.setText(userName);
        mFPIcon = (ImageView) findViewById(R.id.sms_fp_icon);

        mSmsScrollView = (ScrollView) findViewById(R.id.sms_login_scroll);
        mForgotPassword = (TextView) findViewById(R.id.sms_forgot_password);
        // Holds every name that reached the main screen; null on first launch is replaced with an
        // empty list, so later contains and add calls need no null check.
        usernames = (List) PrefUtils.getSerializeable(this, "loggedinUsernames");
        if (usernames == null) {
            usernames = new ArrayList<>();
        }

        // switchToMainActivity appends a name on each successful login without checking, so the
        // saved list can repeat names; it is passed through removeAllUnUnique before filling the
        // dropdown.
        usernames = removeAllUnUnique(usernames);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        adapter.addAll(usernames);
        mUserView.setAdapter(adapter);

        mSmsView = (EditText) findViewById(R.id.sms_code);
        mSmsView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Reacts to the layout's login IME action and to IME_NULL, which a hardware Enter
                // key sends; with a key event, only ACTION_DOWN triggers a login attempt.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        // The matching key-up is consumed without a second attempt, so one Enter
                        // press submits once.
                        return true;
                    }
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mSmsCodeSendEmail = (TextView) findViewById(R.id.sms_code_send_email);
        mPasswordView = (EditText) findViewById(R.id.sms_password);

        // With a remembered username the user only has to type the password.
        if (userName != null) {
            mPasswordView.requestFocus();
        } else {
            mUserView.requestFocus();
        }
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Same Enter handling as the SMS code field, so Enter in the password field also
                // starts a login attempt.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mEmailSignInButton = (ImageButton) findViewById(R.id.sms_submit);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.sms_login_form);
        mProgressView = findViewById(R.id.sms_progress);



        // SmsLoginClickListener maps index 0 to the fingerprint tooltip, 1 to the forgot-password
        // dialog and 2 to submitLogin, which resends the challenge by email.
        mFPIcon.setOnClickListener(new SmsLoginClickListener(this, 0));

        mForgotPassword.setOnClickListener(new SmsLoginClickListener(this, 1));
        mSmsCodeSendEmail.setOnClickListener(new SmsLoginClickListener(this, 2));

        setupFingerprint();
    }

    private void showFingerprintTooltip(View view) {
        Toast.makeText(this, getString(R.string.login_fingerprint_tooltip_user_allowed), Toast.LENGTH_LONG).show();
    }

    private void showForgotPasswordDialog(View view) {
        // The dialog is prefilled with whatever is typed in the username field, which may be
        // empty.
        forgotPasswordDialog.showForgottenPasswordDialog(this, mUserView.getText().toString());
    }

    private void submitLogin(View view) {
        // Passing true makes the challenge go out by email; only the send-by-email text reaches
        // this method.
        loginUsernamePassword(mUserView.getText().toString(), mPasswordView.getText().toString(), true);
    }

    @Override
    public void onError(String shortMessage, int errorCode, byte[] errorBody) {
        // Any failure while fetching the profile shows the generic error and keeps the user on the
        // current step.
        resetFormWithError(getString(R.string.login_error_generic));
    }

    @Override
    public void acceptResponse(Profile response) {
        // The profile must be set first, because handleConfig is fed from Profile.getInstance()
        // and would otherwise read the previous user's settings.
        Profile.setSelf(response);
        int userId = response.id;
        handleConfig(Profile.getInstance().appConfigurationSettings);


        // A null GUID means this device has none stored: it is fetched, posted with the device
        // name, saved only after the post succeeds, and then login data is loaded. A failure at
        // either request leaves the preference empty, so the next login repeats both calls.
        String instanceGuid = PrefUtils.getFromPrefs(this, "instanceguid", null);
        if (instanceGuid == null) {
            final VolleyFeedHandles vfh = new VolleyFeedHandles(this);
            vfh.getInstanceGuid(new NetworkListener<String>() {
                @Override
                public void onError(String shortMessage, int errorCode, byte[] errorBody) {
                    resetFormWithError(getString(R.string.login_error_generic));
                }

                @Override
                public void acceptResponse(final String guidString) {
                    final String deviceName = ViewUtils.getDeviceName();
                    vfh.postInstanceGuid(deviceName, guidString, new NetworkListener<String>() {
                        @Override
                        public void onError(String shortMessage, int errorCode, byte[] errorBody) {
                            resetFormWithError(getString(R.string.login_error_generic));
                        }

                        @Override
                        public void acceptResponse(String response) {
                            PrefUtils.saveToPrefs(SmsLoginActivity.this, "instanceguid", guidString);
                            AppCacheUtils.getInstance(SmsLoginActivity.this).loadLoginData(SmsLoginActivity.this, false);
                        }
                    });
                }
            });
        } else {
            // With a stored GUID, a name already in the list skips registration; a name new to
            // this device first posts the existing GUID with the device name.
            if (usernames.contains(mUserView.getText().toString())) {
                AppCacheUtils.getInstance(this).loadLoginData(this, false);
            } else {
                VolleyFeedHandles vfh = new VolleyFeedHandles(this);

                vfh.postInstanceGuid(ViewUtils.getDeviceName(), instanceGuid, new NetworkListener<String>() {
                    @Override
                    public void onError(String shortMessage, int errorCode, byte[] errorBody) {
                        resetFormWithError(getString(R.string.login_error_generic));
                    }

                    @Override
                    public void acceptResponse(String response) {
                        AppCacheUtils.getInstance(SmsLoginActivity.this).loadLoginData(SmsLoginActivity.this, false);
                    }
                });
            }
        }
    }

    @Override
    public void doneLoading(boolean success) {
        // Runs whether loading succeeded or not, so a failed load still goes on to the terms check
        // and the main screen.
        checkTermsOfAgreementStatus();
    }

    private void checkTermsOfAgreementStatus() {
        TermsOfAgreementDialog termsOfAgreementDialog = new TermsOfAgreementDialog();
        final String termsOfServiceId = Profile.getInstance().termsOfServiceId;
        final String termsOfServiceText = Profile.getInstance().termsOfServiceText;
        final boolean accepted = Profile.getInstance().conditionsOfUseAcceptedStatus;
        final int userId = Profile.getInstance().id;
        // Three outcomes: not accepted with both id and text present shows the dialog and moves on
        // only after the acceptance post succeeds; not accepted with id or text null or empty
        // moves on with the terms flag false; already accepted moves on with the flag true.
        if (!accepted) {
            if (termsOfServiceId != null && !termsOfServiceId.isEmpty() && termsOfServiceText != null && !termsOfServiceText.isEmpty()) {
                termsOfAgreementDialog.showTermsOfServiceDialog(this, termsOfServiceText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(SmsLoginActivity.this);
                        volleyFeedHandles.postTermsOfAgreementAccept(userId, termsOfServiceId, new NetworkListener<String>() {
                            @Override
                            public void onError(String shortMessage, int errorCode, byte[] errorBody) {

                            }

                            @Override
                            public void acceptResponse(String response) {
                                // The flag keyed by the terms header id records for later screens
                                // that terms exist and have been accepted.
                                Config.headerBoolArray.put(R.id.pref_header_terms, true);
                                switchToMainActivity();
                            }
                        });
                    }
                });
            } else { // Conditions accepted are false, but no conditions defined
                Config.headerBoolArray.put(R.id.pref_header_terms, false);
                switchToMainActivity();
            }
        } else {        // Conditions accepted
            Config.headerBoolArray.put(R.id.pref_header_terms, true);
            switchToMainActivity();
        }
    }

    private void switchToMainActivity() {
        // The name is appended even if already present, then the whole list is saved so the next
        // launch can offer it in the dropdown.
        usernames.add(mUserView.getText().toString());
        PrefUtils.saveSerializeable(this, "loggedinUsernames", (Serializable) usernames);
        Intent mainIntent = new Intent(this, BNetActivity.class);
        // The extras read the field texts; the password field keeps its text during the SMS step
        // because it is only hidden, not cleared.
        mainIntent.putExtra("password", mPasswordView.getText().toString());
        mainIntent.putExtra("username", mUserView.getText().toString());
        mainIntent.putExtra("firstTime", true);
        // NEW_TASK with CLEAR_TASK removes this login screen from the back stack, so Back from the
        // main screen does not return here.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        showProgress(false);
        startActivity(mainIntent);
    }

    @Override
    public void resetFormWithError(String message) {
        // Clears only the SMS code and leaves the visible fields as they are, so a wrong code
        // keeps the user on the code step.
        mSmsView.setText("");
        showProgress(false);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void focusOnView(final View view){
        // Posting defers the scroll until pending layout work has run, so getBottom gives the
        // view's current position rather than a stale one.
        mSmsScrollView.post(new Runnable() {
            @Override
            public void run() {
                mSmsScrollView.scrollTo(0,view.getBottom());
            }
        });
    }

    @Override
    public void loginUsernamePassword(final String username, String password, final Boolean shouldUseEmail) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(this);
        vfh.postChallenge(username, password, shouldUseEmail, new NetworkListener<ActivationType>() {
            @Override
            public void onError(String shortMessage, int errorCode, byte[] errorBody) {
                // 401 means wrong credentials. 406 means, for the email route, that the activation
                // mail was not sent, and otherwise that no phone is attached to the account,
                // worded with the solution name. Every other code shows the generic error.
                if (errorCode == 401) {
                    resetFormWithError(getString(R.string.login_error_wrong_credentials));
                } else if (errorCode == 406) {
                    String errorMessage;
                    if (shouldUseEmail){
                        errorMessage = getString(R.string.login_activation_email_not_sent);
                    } else {
                        errorMessage = String.format(getString(R.string.login_error_no_phone_attached),
                                getString(R.string.solution_name));
                    }
                    resetFormWithError(errorMessage);
                } else {
                    resetFormWithError(getString(R.string.login_error_generic));
                }
            }

            @Override
            public void acceptResponse(ActivationType response) {

                if (shouldUseEmail) {
                    Toast.makeText(SmsLoginActivity.this, getString(R.string.login_activation_email_sent), Toast.LENGTH_LONG).show();
                }

                // Saving the name here means the next launch prefills it even if the SMS step is
                // never finished.
                PrefUtils.saveToPrefs(SmsLoginActivity.this, "smsUsername", username);
                // The username becomes INVISIBLE so it keeps its layout space, while the password
                // and forgot-password link collapse with GONE; both keep their text, which later
                // steps read.
                mUserView.setVisibility(View.INVISIBLE);
                mPasswordView.setVisibility(View.GONE);
                mForgotPassword.setVisibility(View.GONE);
                mSmsCodeSendEmail.setVisibility(View.VISIBLE);
                mSmsView.setVisibility(View.VISIBLE);
                mSmsView.requestFocus();
                showProgress(false);
            }
        });
    }


    @Override
    public void sendSmsCode(String username, String password, String code) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(this);
        vfh.putChallenge(username, password, code, new NetworkListener<String>() {
            @Override
            public void onError(String shortMessage, int errorCode, byte[] errorBody) {
                // 401, 406, 410 and unknown codes send the user back to the credentials form; only
                // 403, an incorrect code, keeps the code step and scrolls the code field into view
                // for another try.
                if (errorCode == 401) {
                    resetViewToLoginPage(getString(R.string.login_error_wrong_credentials));
                } else if (errorCode == 406) {
                    String errorMessage = String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name));
                    resetViewToLoginPage(errorMessage);
                } else if (errorCode == 403) {
                    resetFormWithError(getString(R.string.login_error_sms_code_incorrect));
                    focusOnView(mSmsView);
                } else if (errorCode == 410) {
                    resetViewToLoginPage(getString(R.string.login_error_sms_code_expired));
                } else {
                    resetViewToLoginPage(getString(R.string.login_error_generic));
                }
            }

            @Override
            public void acceptResponse(String response) {
                // Only after the code is accepted is the profile fetched.
                getMe();
            }
        });
    }

    @Override
    public void resetViewToLoginPage(String message) {
        // Undoes the SMS step's visibility changes. The password is cleared after the toast, so
        // the user must type it again while the username stays.
        mSmsView.setText("");
        mUserView.setVisibility(View.VISIBLE);
        mPasswordView.setVisibility(View.VISIBLE);
        mForgotPassword.setVisibility(View.VISIBLE);
        mSmsView.setVisibility(View.GONE);
        mSmsCodeSendEmail.setVisibility(View.GONE);
        mPasswordView.requestFocus();
        showProgress(false);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        mPasswordView.setText("");
    }

    // Entry points used by SmsLoginClickListener

    public static void dispatchLoginSubmit(SmsLoginActivity activity, View v) {
        // These static wrappers let SmsLoginClickListener reach the private handlers; the clicked
        // view is passed through unchanged.
        activity.submitLogin(v);
    }

    public static void dispatchForgotPassword(SmsLoginActivity activity, View v) {
        activity.showForgotPasswordDialog(v);
    }

    public static void dispatchFingerprintTooltip(SmsLoginActivity activity, View v) {
        activity.showFingerprintTooltip(v);
    }
}
