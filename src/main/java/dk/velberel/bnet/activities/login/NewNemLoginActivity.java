/*
 * Runs the app's login screen, which has two routes. In the first, a username and password post a
 * challenge; on success the form swaps to an SMS-code field, and submitting the code puts the
 * challenge and calls getMe. In the second, NemID is opened through NemIdActivity, and its
 * returned token is installed before getMe. The user profile arrives in acceptResponse, which
 * makes sure an instance GUID is registered before AppCacheUtils loads login data. doneLoading
 * then checks the terms of agreement and starts the next activity. The steps share preference keys
 * "smsUsername", "instanceguid" and "loggedinUsernames", the usernames list and the isNemIdLogin
 * flag.
 */
package dk.velberel.bnet.activities.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.LoginItem;
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementDialog;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Login activity that is also the AppCacheUtils load listener, so doneLoading is where the flow
 * continues once cached login data has been fetched.
 */
public class NewNemLoginActivity extends LoginBaseActivity implements AppCacheUtils.OnLoadListener {

    private TextView mAppName;
    private TextView mNemIdIcon;
    private ScrollView mNemScrollView;
    /**
     * Set only in onActivityResult after a successful NemID result. switchToMainActivity reads it
     * to choose between BNetActivity and CreateUserCredentialsActivity.
     */
    private boolean isNemIdLogin = false;

    /**
     * Stores the profile and applies its configuration, then ends in loadLoginData along one of
     * three paths. With no stored GUID, it fetches one, posts it with the device name, saves it
     * and loads. With a stored GUID and a username already in usernames, it saves smsUsername and
     * loads. With a stored GUID and a new username, it posts the GUID again and loads without
     * saving smsUsername.
     */
    @Override
    public void acceptResponse(Profile profile) {
        Profile.setSelf(profile); //Save self profile to static field
        int userId = profile.id;

        handleConfig(Profile.getInstance().appConfigurationSettings);

        // Null here means no GUID has been saved yet on this install.
        String instanceGuid = PrefUtils.getFromPrefs(this, "instanceguid", null);
        if(instanceGuid == null){
            final VolleyFeedHandles vfh = new VolleyFeedHandles(this);
            vfh.getInstanceGuid(new NetworkListener<String>() {
                @Override
                public void onError(String message, int statusCode, byte[] serverResponse) {
                    resetFormWithError(NewNemLoginActivity.this.getString(R.string.login_error_generic));
                }

                @Override
                public void acceptResponse(final String instanceGuid) {
                    String deviceName = ViewUtils.getDeviceName();
                    vfh.postInstanceGuid(deviceName, instanceGuid, new NetworkListener<String>() {
                        @Override
                        public void onError(String message, int statusCode, byte[] serverResponse) {
                            resetFormWithError(NewNemLoginActivity.this.getString(R.string.login_error_generic));
                        }

                        @Override
                        public void acceptResponse(String response) {
                            // The GUID is saved only after the post succeeds, so a failure in
                            // either request leaves the key unset and the next login repeats both
                            // calls.
                            PrefUtils.saveToPrefs(NewNemLoginActivity.this, "instanceguid", instanceGuid);
                            AppCacheUtils.getInstance(NewNemLoginActivity.this).loadLoginData(NewNemLoginActivity.this, false);
                        }
                    });
                }
            });
        } else {
            // Comparison uses the exact current text of the username field against the remembered
            // usernames list.
            if(usernames.contains(mUserView.getText().toString())){
                PrefUtils.saveToPrefs(this, "smsUsername", mUserView.getText().toString());
                AppCacheUtils.getInstance(this).loadLoginData(this, false);
            } else {
                new VolleyFeedHandles(this).postInstanceGuid(ViewUtils.getDeviceName(), instanceGuid, new NetworkListener<String>() {
                    @Override
                    public void onError(String message, int statusCode, byte[] serverResponse) {
                        resetFormWithError(NewNemLoginActivity.this.getString(R.string.login_error_generic));
                    }

                    @Override
                    public void acceptResponse(String response) {
                        AppCacheUtils.getInstance(NewNemLoginActivity.this).loadLoginData(NewNemLoginActivity.this, false);
                    }
                });
            }
        }
    }

    /**
     * Decides how to leave the login screen. If the terms are unaccepted and both their id and
     * text are non-empty, it shows a dialog and only proceeds after the accept post succeeds. If
     * the terms are unaccepted with no id or text, it proceeds with the terms header flag set
     * false. If already accepted, it proceeds with the flag set true.
     */
    private void checkTermsOfAgreementStatus() {
        final TermsOfAgreementDialog termsOfAgreementDialog = new TermsOfAgreementDialog();

        final String termsOfAgreementId = Profile.getInstance().termsOfServiceId;
        final String termsOfAgreementText = Profile.getInstance().termsOfServiceText;
        final boolean termsOfAgreementAccepted = Profile.getInstance().conditionsOfUseAcceptedStatus;
        final int userId = Profile.getInstance().id;
        // An empty string counts the same as null for both the id and the text, so either one
        // missing skips the dialog.
        if (!termsOfAgreementAccepted) {
            //NO TERMS OF AGREEMENT ACCEPTED, POP DIALOG
            if (termsOfAgreementId != null && !termsOfAgreementId.isEmpty() && termsOfAgreementText != null && !termsOfAgreementText.isEmpty()) {
                //NORMAL
                termsOfAgreementDialog.showTermsOfServiceDialog(this, termsOfAgreementText, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VolleyFeedHandles vfh = new VolleyFeedHandles(NewNemLoginActivity.this);
                        // Posts the acceptance for the user and terms id that were read before the
                        // dialog opened. Only a successful response marks the header flag true and
                        // leaves the screen.
                        vfh.postTermsOfAgreementAccept(userId, termsOfAgreementId, new NetworkListener<String>(){
                            @Override
                            public void acceptResponse(String response) {
                                //Success - we got a proper response
                                Config.headerBoolArray.put(R.id.pref_header_terms, true);
                                switchToMainActivity();
                            }

                            @Override
                            public void onError(String message, int statusCode, byte[] serverResponse) {
                            }
                        });
                    }
                });
            } else {
                //AGREE TEXT DOES NOT EXIST
                Config.headerBoolArray.put(R.id.pref_header_terms, false);
                switchToMainActivity();
            }
        } else {
            //TERMS ALREADY TAKEN CARE OF, GO ALONG
            Config.headerBoolArray.put(R.id.pref_header_terms, true);
            switchToMainActivity();
        }
    }

    /**
     * Sets up the screen in order: prefs cleanup, migration of the old stored user list, restoring
     * the last username, then views and listeners. The keyboard listeners and fingerprint setup
     * come last, after every view they touch has been found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nem_login);
        cleanPrefs();

        mAppName = findViewById(R.id.textView10);

        // Names longer than 12 characters are shrunk, so a 13-character name is drawn at 30
        // (scaled pixels for setTextSize(float)).
        if (mAppName.getText().length() > 12) {
            mAppName.setTextSize(30);
        }

        ViewUtils.askForPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The old "users" list of LoginItem is turned into a plain username list under
        // "loggedinUsernames" and then deleted, so this branch runs only while the old key still
        // exists.
        @SuppressWarnings("unchecked")
        List<LoginItem> preUsers = (List<LoginItem>) PrefUtils.getSerializeable(this, "users");

        if(preUsers != null && preUsers.size() > 0){
            ArrayList<String> preUserUser = new ArrayList<>();
            for(LoginItem loginItem : preUsers){
                preUserUser.add(loginItem.getUsername());
            }
            PrefUtils.saveSerializeable(this, "loggedinUsernames", preUserUser);

            PreferenceManager.getDefaultSharedPreferences(this);
            PrefUtils.deleteSerializable(this, "users");
        }

        // Set up the login form.
        mUserView = findViewById(R.id.new_login_username);
        // Prefills the username saved by the last successful challenge. Null leaves the field
        // empty and moves focus to the username instead of the password.
        String smsUsername = PrefUtils.getFromPrefs(NewNemLoginActivity.this, "smsUsername", null);
        mUserView.setText(smsUsername);

        mFPIcon = (ImageView) findViewById(R.id.new_login_fp_icon);
        mNemIdIcon = (TextView) findViewById(R.id.new_login_nemid_text);
        mForgotPassword = (TextView) findViewById(R.id.new_login_forgot_password);

        final AutoCompleteTextView autoCompleteTv = mUserView;

        // A missing stored list becomes an empty list, so the contains and add calls later never
        // see null. The list is passed through removeAllUnUnique before it fills the dropdown
        // adapter.
        usernames = (List<String>) PrefUtils.getSerializeable(this, "loggedinUsernames");
        if(usernames == null){
            usernames = new ArrayList<>();
        }
        usernames = removeAllUnUnique(usernames);

        ArrayAdapter<String> autoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        autoAdapter.addAll(usernames);

        autoCompleteTv.setAdapter(autoAdapter);

        mSmsView = (EditText) findViewById(R.id.new_login_code);
        mSmsView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Fires for the layout's login action id or for IME_NULL, which is what a hardware
                // Enter key produces.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    // Enter delivers both a down and an up event. Only ACTION_DOWN triggers
                    // attemptLogin, and the up event is consumed, so one key press logs in once.
                    if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });


        mSmsCodeSendEmail = (TextView) findViewById(R.id.new_login_sms_code_send_email);

        mPasswordView = (EditText) findViewById(R.id.new_login_password);

        // focus `mPasswordView` if there's a previous login
        if (smsUsername != null) {
            mPasswordView.requestFocus();
        } else {
            mUserView.requestFocus();
        }

        // Same handling as the SMS field: the login action or Enter on key-down submits the form.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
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

        ImageButton mSignInButton = (ImageButton) findViewById(R.id.new_login_submit);
        mSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mNemScrollView = (ScrollView) findViewById(R.id.new_login_scroll);
        mLoginFormView = findViewById(R.id.new_login_login_form);
        mProgressView = findViewById(R.id.new_login_progress);

        mFPIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(NewNemLoginActivity.this, getString(R.string.login_fingerprint_tooltip_user_allowed), Toast.LENGTH_LONG).show();
            }
        });

        mForgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPasswordDialog.showForgottenPasswordDialog(NewNemLoginActivity.this, mUserView.getText().toString());
            }
        });

        mNemIdIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NewNemLoginActivity.this.loginWithNemId();
            }
        });

        // Reruns the challenge for the current username and password with the email flow, so the
        // code is sent by email instead.
        mSmsCodeSendEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loginFromFields(NewNemLoginActivity.this, view);
            }
        });

        // The keyboard listeners drive onShowKeyboard and onHideKeyboard below, which scroll the
        // form.
        attachKeyboardListeners();

        this.setupFingerprint();
    }

    /**
     * Request code 1 matches the one used in loginWithNemId. Any other code, a cancelled result or
     * an error result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NemID
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            mLoginFormView.setVisibility(View.GONE);

            // Success - get auth token and proceed to next step
            String token = data.getStringExtra("token");
            // The token is installed on the shared Volley singleton before getMe, so the profile
            // request is sent authenticated.
            VolleySingleton.getInstance().setToken(token);

            // Set before getMe so that switchToMainActivity later takes the credential-creation
            // path.
            isNemIdLogin = true;
            // We have managed to get a valid and authenticated token => get user information
            getMe();
        }
    }

    @Override
    public void onError(final String message, final int statusCode, final byte[] serverResponse) {
        // Every error reported to this listener shows the generic message and clears the SMS
        // field.
        resetFormWithError(this.getString(R.string.login_error_generic));
    }

    @Override
    public void onHideKeyboard() {
        // Posted so the scroll runs after the layout change from the keyboard has been applied.
        // scrollTo clamps the offset to the valid range.
        mNemScrollView.post(new Runnable() {
            public void run() {
                mNemScrollView.scrollTo(0, mNemScrollView.getMaxScrollAmount());
            }
        });
    }

    @Override
    public void onShowKeyboard(final int keyboardHeight) {
        // Only heights above 400 scroll the form, so a 300 keyboard leaves the view unchanged.
        if (keyboardHeight > 400) {
            mNemScrollView.post(new Runnable() {
                public void run() {
                    mNemScrollView.scrollTo(0, mNemScrollView.getMaxScrollAmount());
                }
            });
        }
    }


    /**
     * Clears the SMS field and hides progress but changes no visibility. This keeps the user on
     * the current step, as needed after a wrong SMS code.
     */
    @Override
    public void resetFormWithError(String message) {
        mSmsView.setText("");
        showProgress(false);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike resetFormWithError, this keeps whatever is typed in the SMS field.
     */
    public void resetSmsChallengeWithError(final String message) {
        progressReset(message);
    }

    /**
     * Sets the scroll offset to the view's bottom edge. The scroll is posted so it uses the view's
     * laid-out position.
     */
    private final void focusOnView(final View view) {
        mNemScrollView.post(new Runnable() {
            @Override
            public void run() {
                mNemScrollView.scrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Reverses the swap made after a successful challenge: the username, password, forgot-password
     * and NemID views return, the SMS views are hidden, and the password is cleared.
     */
    @Override
    public void resetViewToLoginPage(String message) {
        mSmsView.setText("");
        mUserView.setVisibility(View.VISIBLE);
        mPasswordView.setVisibility(View.VISIBLE);
        mForgotPassword.setVisibility(View.VISIBLE);
        mSmsView.setVisibility(View.GONE);
        mSmsCodeSendEmail.setVisibility(View.GONE);
        mPasswordView.requestFocus();
        showProgress(false);
        mNemIdIcon.setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        mPasswordView.setText("");
    }


    /**
     * Maps challenge failures to messages: 401 means wrong credentials, 402 means SMS login is
     * unavailable, 406 means nothing to send to, and anything else gets the generic text. For
     * example, a 406 in the email flow shows the email-not-sent text rather than the no-phone
     * text.
     */
    @Override
    public void loginUsernamePassword(String username, String password, Boolean emailFlow) {
        //Try login with username and password and see if request succeeds
        final Boolean useEmail = emailFlow;
        // Copies are made final so the anonymous listener can read them when the response arrives.
        final String loginUsername = username;
        VolleyFeedHandles vfh = new VolleyFeedHandles(this);
        vfh.postChallenge(username, password, emailFlow, new NetworkListener<ActivationType>() {
            public void onError(String message, int statusCode, byte[] serverResponse){
                if (statusCode == 401) {
                    //401 -> Unauthorized
                    final String errorMessage = getString(R.string.login_error_wrong_credentials);
                    resetFormWithError(errorMessage);
                } else if (statusCode == 406) {
                    //406 -> User has no mobile/email attached
                    final String errorMessage = useEmail ? getString(R.string.login_activation_email_not_sent) : String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name));
                    resetFormWithError(errorMessage);
                } else if (statusCode == 402) {
                    //402 -> SMS login not available
                    final String solutionName = getString(R.string.solution_name);
                    final String errorMessage = String.format(getString(R.string.login_sms_not_available), solutionName);
                    resetFormWithError(errorMessage);
                } else {
                    // Catch any other error message
                    final String errorMessage = getString(R.string.login_error_generic);
                    resetFormWithError(errorMessage);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void acceptResponse(ActivationType type) {
                if (useEmail) {
                    Toast.makeText(NewNemLoginActivity.this, NewNemLoginActivity.this.getString(R.string.login_activation_email_sent), Toast.LENGTH_LONG).show();
                }
                //200 -> Success - this should show the screen to fill out an SMS
                PrefUtils.saveToPrefs(NewNemLoginActivity.this, "smsUsername", loginUsername);

                // Switches the form to the SMS step, hiding every other login option until
                // resetViewToLoginPage restores them.
                mUserView.setVisibility(View.GONE);
                mPasswordView.setVisibility(View.GONE);
                mForgotPassword.setVisibility(View.GONE);
                mSmsCodeSendEmail.setVisibility(View.VISIBLE);
                mSmsView.setVisibility(View.VISIBLE);
                mSmsView.requestFocus();

                mNemIdIcon.setVisibility(View.GONE);
                mFPIcon.setVisibility(View.GONE);

                showProgress(false);
            }
        });
    }

    /**
     * Sends the SMS code with the same credentials. Only 403 keeps the user on the SMS step and
     * scrolls to the field; 401, 406, 410 and any other status return to the login page.
     */
    @Override
    public void sendSmsCode(String username, String password, String smsCode) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(this);
        vfh.putChallenge(username, password, smsCode, new NetworkListener<String>() {
            public void onError(String message, int statusCode, byte[] serverResponse){
                if (statusCode == 401) {
                    //401 -> Unauthorized
                    final String errorMessage = getString(R.string.login_error_wrong_credentials);
                    resetViewToLoginPage(errorMessage);
                } else if (statusCode == 406) {
                    //406 -> User has no mobile/email attached
                    final String solutionName = getString(R.string.solution_name);
                    final String errorMessage = String.format(getString(R.string.login_error_no_phone_attached), solutionName);
                    resetViewToLoginPage(errorMessage);
                } else if (statusCode == 403) {
                    final String errorMessage = getString(R.string.login_error_sms_code_incorrect);
                    resetFormWithError(errorMessage);
                    focusOnView(mSmsView);
                } else if (statusCode == 410) {
                    final String errorMessage = getString(R.string.login_error_sms_code_expired);
                    resetViewToLoginPage(errorMessage);
                } else {
                    // Catch any other error message
                    final String errorMessage = getString(R.string.login_error_generic);
                    resetViewToLoginPage(errorMessage);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void acceptResponse(String response) {
                // A successful code check moves on to fetching the user's profile.
                getMe();
            }
        });
    }

    /**
     * Static entry point that lets the click listener trigger a login that always uses the email
     * flow.
     */
    public static void loginFromFields(NewNemLoginActivity activity, View view) {
        activity.loginWithFormFields(view);
    }
    private void loginWithFormFields(View view) {
        String username = mUserView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Passing true selects the email flow, so the challenge sends its code by email.
        this.loginUsernamePassword(username, password, true);
    }

    /**
     * After checkInternetStatus, NemID starts only if wifi or mobile is connected or connecting.
     * The user must first confirm a warning dialog; without a connection, only a toast is shown.
     */
    private void loginWithNemId() {
        checkInternetStatus();

        if(wifi.isConnectedOrConnecting() || mobile.isConnectedOrConnecting()) {
            ViewUtils.showMessageOKCancel(this, getString(R.string.login_nemid_android_device_warning, getString(R.string.app_name), getString(R.string.solution_name)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Start the NemID login
                    Intent nemIdIntent = new Intent(NewNemLoginActivity.this, NemIdActivity.class);
                    // Request code 1 is what onActivityResult checks for the NemID result.
                    startActivityForResult(nemIdIntent, 1);
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Remembers the current username and saves the list, then starts the next screen with the
     * flags chosen below.
     */
    public void switchToMainActivity() {
        // Appended without a membership check, so the stored list can hold the same name more than
        // once.
        usernames.add(mUserView.getText().toString());
        PrefUtils.saveSerializeable(this, "loggedinUsernames", (Serializable) usernames);

        Intent saIntent = new Intent(this, BNetActivity.class);
        Intent intent = getIntent();
        if (intent != null) {
            Serializable followUpClass = intent.getSerializableExtra("followUpClass");
            if (followUpClass != null) {
                saIntent.putExtra("followUpClass", followUpClass);
            }
        }

        // For NemID the intent is replaced, so the followUpClass extra set above is not carried
        // over. The username comes from the profile, or null when it is empty.
        if(isNemIdLogin){
            saIntent = new Intent(this, CreateUserCredentialsActivity.class);
            String username = Profile.getInstance().Username != null && !Profile.getInstance().Username.equals("") ? Profile.getInstance().Username : null;
            saIntent.putExtra("username", username);
        } else {
            saIntent.putExtra("password", mPasswordView.getText().toString());
            saIntent.putExtra("username", mUserView.getText().toString());
        }

        saIntent.putExtra("firstTime", true);
        // NEW_TASK together with CLEAR_TASK removes the login activity from the back stack, so
        // Back cannot return to it.
        saIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        showProgress(false);
        startActivity(saIntent);
    }

    /**
     * loadSuccess is not consulted, so the terms check runs whether or not the load succeeded.
     */
    @Override
    public void doneLoading(boolean loadSuccess) {
        this.checkTermsOfAgreementStatus();
    }

    /**
     * Hides progress and shows the message without touching any field or view visibility.
     */
    private void progressReset(final String message) {
        showProgress(false);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
