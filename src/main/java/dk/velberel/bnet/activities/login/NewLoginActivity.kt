/*
 * Runs the login screen: it copies the username and password from a credentials view into a
 * LoginViewModel and starts a credentials, NemId or biometric login. Results come back through
 * eight observers, registered in onCreate, and the companion handlers route each result. Those
 * handlers toggle the progress bar, turn HTTP status codes into messages and start the next
 * request: a successful login or challenge answer fetches the profile with getMe. The profile step
 * then retrieves or posts an instance guid, or loads cached login data, and finally
 * switchToMainActivity opens BNetActivity. Biometric state lives in the view model and in default
 * shared preferences, and onResume re-reads it and rebuilds the biometrics controller.
 */
package dk.velberel.bnet.activities.login

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.lifecycle.ViewModelProviders

import com.google.gson.GsonBuilder

import dk.velberel.bnet.R
import dk.velberel.bnet.activities.BNetActivity
import dk.velberel.bnet.activities.MultiDialogClickListener
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.api.Config
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.StatusCodeType
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.area.genericform.models.GenericModal
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.biometrics.BiometricsLoginController
import dk.velberel.bnet.biometrics.BiometricsState
import dk.velberel.bnet.biometrics.IBiometricCallbackListener
import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.AppCacheUtils
import dk.velberel.bnet.utils.ConfigUtils
import dk.velberel.bnet.utils.ConnectionUtils
import dk.velberel.bnet.utils.MyContextWrapper
import dk.velberel.bnet.utils.PrefUtils
import dk.velberel.bnet.utils.Security
import dk.velberel.bnet.utils.ViewUtils
import dk.velberel.bnet.utils.compatibility.LoginCompatibilityConverter
import dk.velberel.bnet.utils.style.Branding
import dk.velberel.bnet.utils.style.NBStyle
import dk.velberel.bnet.viewmodels.login.LoginTypeEnum
import dk.velberel.bnet.viewmodels.login.LoginViewModel
import dk.velberel.bnet.viewmodels.login.LoginViewModelFactory
import dk.velberel.bnet.views.dialogbuilders.ILoginDialogCallback
import dk.velberel.bnet.views.dialogbuilders.LoginDialogBuilderManager
import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder
import dk.velberel.bnet.views.login.CustomCredentialsComponentView

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.HashSet

/**
 * The activity implements several callback interfaces, so dialogs, the credentials view, the cache
 * loader and the biometrics controller all call back into this one object, and the companion
 * handlers reach its private members through an explicit activity parameter.
 */
@Suppress("TooManyFunctions")
class NewLoginActivity : LoginFlatBase(), View.OnClickListener,
    OnGetContainerModelListener, AppCacheUtils.OnLoadListener, ILoginDialogCallback,
    IBiometricCallbackListener {
    /**
     * Created in onCreate and shared by every method and companion handler; it carries the login
     * type, typed credentials, biometric state and known usernames between requests.
     */
    private lateinit var viewModel: LoginViewModel

    private lateinit var mIvBackground: ImageView
    private lateinit var mIvFingerprintShower: ImageView
    private lateinit var mTvLoginButton: TextView
    /**
     * Assigned only in onResume, and only while the view model says terms are not on screen, so
     * every use must come after the first onResume or a lateinit access exception is thrown.
     */
    private lateinit var biometricsController: BiometricsLoginController
    private lateinit var mTvNemIdLogin: TextView
    private lateinit var mCredentialsComponentView: CustomCredentialsComponentView
    private lateinit var mProgressBar: ProgressBar
    /**
     * Default shared preferences, set in onCreate; onResume reads "biometrics_state_status" from
     * here and hasUserAllowedFingerprint writes the encrypted password and username here.
     */
    private lateinit var sharedPrefs: SharedPreferences
    private lateinit var mTvBiometricIdLogin: TextView
    /**
     * Receives this activity as both dialog callback and context in onCreate, before any dialog
     * can be built.
     */
    private val dialogBuilder = LoginDialogBuilderManager()
    private var proxyToken: Void? = null

    /**
     * Holds the two-factor dialog once a non-email challenge request succeeds; while it is null,
     * switchRequestDialogLoading does nothing.
     */
    private var mChallengeDialog: CustomInputDialogBuilder? = null

    /**
     * Request code passed to startActivityForResult for the NemId screen and matched again in
     * onActivityResult.
     */
    private val NEM_ID_LOGIN_RESULT_CODE = 1
    /**
     * Preference key under which the list of usernames that have logged in on this device is
     * serialized; read in startCredentialsLoginProcess and written in
     * saveUsernameToLoggedInUserList.
     */
    private val LOGGED_IN_USER_NAMES = "loggedinUsernames"
    /**
     * Each of the eight observers is built with this activity and a distinct index from 0 to 7,
     * and observeViewModels pairs each one with its live event.
     */
    private val postLoginObserver = NewLoginResponseObserver(this, 0)

    private val challengeRequestObserver = NewLoginResponseObserver(this, 1)

    private val challengeAnswerObserver = NewLoginResponseObserver(this, 2)

    private val userCredentialsObserver = NewLoginResponseObserver(this, 3)

    private val forgotPasswordObserver = NewLoginResponseObserver(this, 4)

    private val userMeProfileObserver = NewLoginResponseObserver(this, 5)

    private val retrieveInstanceGuidObserver = NewLoginResponseObserver(this, 6)

    private val sendInstanceGuidObserver = NewLoginResponseObserver(this, 7)

    /**
     * Status 251 with a body decodes the bytes as UTF-8 and shows them as a generic modal, with
     * the unique code kept as a fallback alert; status 251 with null data shows nothing, and any
     * other status shows the error-code alert directly.
     */
    fun handleActionErrorCodes(statusCode: Int, data: ByteArray?, uniqueUserErrorCode: String) {
        if (statusCode == 251) {
            data?.let {
                showGenericModal(String(it, StandardCharsets.UTF_8), uniqueUserErrorCode)
            }
        } else {
            AlertManager.showErrorCode(this, uniqueUserErrorCode)
        }
    }

    /**
     * Offers to save fingerprint login only after a first-ever login (state FirstTime) on API 23
     * or newer when the biometric manager reports success; every other combination goes straight
     * to the main screen.
     */
    private fun handleFinishLoginProcess() {
        if (viewModel.biometricState == BiometricsState.FirstTime &&
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (biometricsController.biometricManagerAuth == BiometricManager.BIOMETRIC_SUCCESS) {
                // If the username is null in this branch, neither the dialog nor
                // switchToMainActivity runs, so the user stays on the login screen.
                viewModel.usernameInputValue?.let { username ->
                    dialogBuilder.buildSaveFingerPrintDataToLoginDialog(username)
                }
            } else {
                switchToMainActivity(viewModel.usernameInputValue)
            }
        } else {
            switchToMainActivity(viewModel.usernameInputValue)
        }
    }

    /**
     * Off with no enrolled biometrics sends the user to the security-settings dialog; Off
     * otherwise arms activation; ActivateOnLogin or On asks to remove; FirstTime and any other
     * state ignore the tap.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun handleToggleFingerprintActivation() {
        when (viewModel.biometricState) {
            BiometricsState.Off -> {
                if (biometricsController.biometricManagerAuth == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                    dialogBuilder.buildSecuritySettingsDialog()
                } else {
                    dialogBuilder.buildFingerprintActivateDialog()
                    // Persisting ActivateOnLogin makes the next login that reaches doneLoading
                    // store the typed credentials and switch the state to On.
                    viewModel.setBiometricsState(sharedPrefs, BiometricsState.ActivateOnLogin)
                    mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_remove)
                }
            }
            BiometricsState.ActivateOnLogin, BiometricsState.On -> dialogBuilder.buildConfirmRemoveFingerprintLoginDialog()
            else -> {}
        }
    }

    // Block: Initialization
    private fun initViews() {
        mIvBackground = findViewById(R.id.login_background)
        mTvLoginButton = findViewById(R.id.textview_login_login_button)

        mTvNemIdLogin = findViewById(R.id.textview_login_nemid)
        // Config.hasNemId alone decides whether the NemId button is shown; GONE also removes it
        // from layout.
        if (Config.hasNemId) {
            mTvNemIdLogin.visibility = View.VISIBLE
        } else {
            mTvNemIdLogin.visibility = View.GONE
        }
        mTvBiometricIdLogin = findViewById(R.id.textview_login_fingerprint_toggle)
        mProgressBar = findViewById(R.id.progressbar_login)
        mCredentialsComponentView = findViewById(R.id.linearLayout_container_login_credentials)
        mIvFingerprintShower = findViewById(R.id.imageview_login_fingerprint_shower)
        val image = findViewById<ImageView>(R.id.imageview_login_logo)
        image.visibility = View.VISIBLE
        // Must stay after every findViewById above, because styleUI touches the login, fingerprint
        // and NemId text views and the credentials view, all lateinit.
        styleUI()
    }

    private fun loginWithNemId() {
        val intent = Intent(this, NemIdActivity::class.java)
        // The NemId result arrives in onActivityResult under NEM_ID_LOGIN_RESULT_CODE.
        startActivityForResult(intent, NEM_ID_LOGIN_RESULT_CODE)
    }

    /**
     * Each view-model event gets its own observer with this activity as lifecycle owner; the event
     * names and observer indices must stay paired as they are here.
     */
    private fun observeViewModels() {
        viewModel.getPostLoginLiveEvent.observe(this, postLoginObserver)
        viewModel.challengeRequestLiveEvent.observe(this, challengeRequestObserver)
        viewModel.challengeAnswerLiveEvent.observe(this, challengeAnswerObserver)
        viewModel.userCredentialLiveEvent.observe(this, userCredentialsObserver)
        viewModel.getPasswordResetLiveEvent.observe(this, forgotPasswordObserver)
        viewModel.getRetrieveInstanceGuidLiveEvent.observe(this, retrieveInstanceGuidObserver)
        viewModel.getSendInstanceGuidLiveEvent.observe(this, sendInstanceGuidObserver)
        viewModel.getMeLiveEvent.observe(this, userMeProfileObserver)
    }

    private fun readyToShowView() {
        // Hides the background that onResume makes visible, revealing the styled form.
        mIvBackground.visibility = View.GONE
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun showFingerprintPrompt() {
        biometricsController.showFingerprintPromptDialog()
    }

    private fun refreshViewValues() {
        mTvLoginButton.text = getString(R.string.login_button_login)
        mTvNemIdLogin.text = getString(R.string.Login_med_NemID)
        mCredentialsComponentView.refreshText()
    }

    private fun requestStyleGuide() {
        // Called from onCreate and again from every onResume; the background is hidden whether the
        // request succeeds or fails, so a failed style request still shows the form, just with the
        // current styling.
        VolleyFeedHandles().styleGuide(object : NetworkListener<Branding> {
            override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
                readyToShowView()
            }

            override fun acceptResponse(data: Branding) {
                // The new brand is loaded before styleUI so the restyle picks up its colors and
                // sizes.
                NBStyle.reLoadBrand(data, this@NewLoginActivity)
                styleUI()
                readyToShowView()
            }
        })
    }

    /**
     * Hides the main progress bar and shows a long toast; the typed username and password are left
     * as they are.
     */
    private fun resetFormWithError(errorText: String) {
        switchProgressLoading(false)
        Toast.makeText(this, errorText, Toast.LENGTH_LONG).show()
    }

    /**
     * Appends the username when given, then writes the whole view-model list; viewModel.usernames
     * must be non-null at this point or the !! throws.
     */
    private fun saveUsernameToLoggedInUserList(username: String?) {
        if (username != null) {
            viewModel.appendLoggedInUser(username)
        }
        // The list is copied into an ArrayList before PrefUtils serializes it under
        // LOGGED_IN_USER_NAMES.
        val list = ArrayList(viewModel.usernames!!)
        PrefUtils.saveSerializeable(this, LOGGED_IN_USER_NAMES, list)
    }

    private fun setupFingerprintView() {
        // Off shows the activate label; any other state, including ActivateOnLogin and On, shows
        // the remove label.
        when (viewModel.biometricState) {
            BiometricsState.Off ->
                mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_activate)
            else ->
                mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_remove)
        }
    }

    /**
     * Every button click is routed to onClick by view id, and the credentials view gets this
     * activity as container listener, so onContainerModelGet receives its CredentialsModel.
     */
    private fun setupViewListeners() {
        mTvLoginButton.setOnClickListener(this)
        mTvNemIdLogin.setOnClickListener(this)
        mTvBiometricIdLogin.setOnClickListener(this)
        mIvFingerprintShower.setOnClickListener(this)
        mCredentialsComponentView.setOnContainerGetListener(this)
        mCredentialsComponentView.setContainerOnClickListener(this)
    }

    /**
     * A null json does nothing. If parsing throws, the caller's error code is shown and then,
     * because genericModal is still null, "915" is shown as well; Gson returns null for an empty
     * string, which shows only "915".
     */
    private fun showGenericModal(json: String?, errorCode: String) {
        json?.let {
            val gson = GsonBuilder().create()
            var genericModal: GenericModal? = null
            try {
                genericModal = gson.fromJson(it, GenericModal::class.java)
            } catch (e: Exception) {
                AlertManager.showErrorCode(this, errorCode)
            }
            genericModal?.let { modal ->
                AlertManager.showGenericModalPicker(this, modal, object : AlertManager.OnAlertSelectedChoice {
                    override fun onChoice(obj: Any?) {
                        // Only ModalAnswer choices act; any other object passed to onChoice is
                        // ignored.
                        if (obj is GenericModal.ModalAnswer) {
                            val modalAnswer = obj
                            val volleyFeedHandles = VolleyFeedHandles(this@NewLoginActivity)
                            // The modal answer is either ignored or sent on as a request to the
                            // URL in the metadata. The two request kinds differ only in the callback
                            // used and in the error code shown when the meta cannot be parsed or
                            // decoded ("918" or "917").
                            when (modalAnswer.type) {
                                GenericModal.GenericModalType.None -> {
                                }
                                GenericModal.GenericModalType.Request -> {
                                    try {
                                        val meta: GenericModal.ModalAnswerRequestMeta = GsonBuilder().create()
                                                .fromJson(modalAnswer.metadata,
                                                        GenericModal.ModalAnswerRequestMeta::class.java)
                                        // The metadata URL arrives URL-encoded and is decoded as
                                        // UTF-8 first, e.g. "%2Fpath%3Fa%3D1" becomes "/path?a=1".
                                        val url = URLDecoder.decode(meta.url, StandardCharsets.UTF_8.name())
                                        VolleyFeedHandles(this@NewLoginActivity).genericModalRequest(url,
                                                meta.requestMethod,
                                                GenericModalChoiceListener910(this@NewLoginActivity))
                                    } catch (e: Exception) {
                                        AlertManager.showErrorCode(this@NewLoginActivity, "918")
                                    }
                                }
                                GenericModal.GenericModalType.RequestWithBackNavigation -> {
                                    val gson = GsonBuilder().create()
                                    try {
                                        val meta: GenericModal.ModalAnswerRequestMeta = gson.fromJson(
                                                modalAnswer.metadata,
                                                GenericModal.ModalAnswerRequestMeta::class.java)
                                        volleyFeedHandles.genericModalRequest(
                                                URLDecoder.decode(meta.url, StandardCharsets.UTF_8.name()),
                                                meta.requestMethod,
                                                GenericModalChoiceListener917(this@NewLoginActivity))
                                    } catch (e: Exception) {
                                        AlertManager.showErrorCode(this@NewLoginActivity, "917")
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }
                })
            }
            // Runs after any modal has been shown, so it only fires when parsing produced no
            // modal.
            if (genericModal == null) {
                AlertManager.showErrorCode(this, "915")
            }
        }
    }

    /**
     * Marks the attempt as CredentialsLogin before anything else, so the result handlers branch
     * correctly even if the attempt later fails.
     */
    private fun startCredentialsLoginProcess() {
        viewModel.loginTypeType = LoginTypeEnum.CredentialsLogin
        if (ConnectionUtils.hasInternetConnection(this)) {
            val username = viewModel.usernameInputValue
            val password = viewModel.passwordInputValue
            // Fixed demo account logs in with its own instance guid
            val guidInstance = if (username?.lowercase() == "sampleuser" && password == "DEMO_PASSWORD_PLACEHOLDER") {
                "00000000-0000-0000-0000-000000000000"
            } else {
                // Otherwise the guid comes from preferences, with "" as the default when none has
                // been stored.
                PrefUtils.getFromPrefs(this, "instanceguid", "")
            }

            // Saved usernames become a HashSet on the view model, so duplicates collapse: ["a",
            // "b", "a"] becomes {"a", "b"}; nothing saved leaves an empty set.
            val usernames = PrefUtils.getSerializeable(this, LOGGED_IN_USER_NAMES) as ArrayList<String>?
            val hash = HashSet<String>()
            usernames?.let {
                hash.addAll(it)
            }

            viewModel.loggedInUsers = hash

            // The !! relies on onClick having checked both inputs as non-empty before calling this
            // method.
            viewModel.loginWithoutChallenge(usernameInput = viewModel.usernameInputValue!!,
                    passwordInput = viewModel.passwordInputValue!!, guidInstance = guidInstance)
        } else {
            // Without a connection no request is made and only a long toast is shown.
            Toast.makeText(this, this.getResources().getString(R.string.login_error_no_internet), Toast.LENGTH_LONG)
                    .show()
        }
    }

    private fun styleUI() {
        // All three buttons share one text style; only the login button gets a branded background
        // color.
        NBStyle.textView(mTvLoginButton, NBStyle.Weight.light,
                NBStyle.Size.button_text_normal, NBStyle.Color.text_on_colored_backgroound)
        NBStyle.backgroundColor(mTvLoginButton, NBStyle.Color.login_button)
        NBStyle.textView(mTvBiometricIdLogin, NBStyle.Weight.light,
                NBStyle.Size.button_text_normal, NBStyle.Color.text_on_colored_backgroound)
        NBStyle.textView(mTvNemIdLogin, NBStyle.Weight.light, NBStyle.Size.button_text_normal,
                NBStyle.Color.text_on_colored_backgroound)
        mCredentialsComponentView.styleUI()
    }

    /**
     * Shows or hides the main progress bar; GONE also frees its layout space.
     */
    private fun switchProgressLoading(isLoading: Boolean) {
        if (isLoading) {
            mProgressBar.visibility = View.VISIBLE
        } else {
            mProgressBar.visibility = View.GONE
        }
    }

    /**
     * Shows or hides the progress bar inside the challenge dialog; does nothing while no challenge
     * dialog has been built.
     */
    private fun switchRequestDialogLoading(isLoading: Boolean) {
        if (mChallengeDialog != null) {
            if (isLoading) {
                mChallengeDialog!!.progressBar.visibility = View.VISIBLE
            } else {
                mChallengeDialog!!.progressBar.visibility = View.GONE
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the application locale so that every getString in this
        // activity resolves in the chosen language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().locale))
    }

    /**
     * Keeps the credentials model on the view model so that, after NemId,
     * handleUserMeProfileResult can pass its username to switchToMainActivity.
     */
    override fun createUserCredentials(credentialsModel: CredentialsModel) {
        viewModel.credentialsDialogInputValue = credentialsModel
        viewModel.createUserCredentials(credentialsModel.username, credentialsModel.password)
    }

    /**
     * The isFromNemId argument is not read; the branch depends only on viewModel.loginTypeType.
     */
    override fun doneLoading(isFromNemId: Boolean) {
        switchProgressLoading(false)
        if (viewModel.loginTypeType == LoginTypeEnum.NemIdLogin) {
            // A NemId login stops here at an info dialog and does not switch screens from this
            // method.
            dialogBuilder.buildNemIdFingerprintInfoDialog()
        } else {
            // With ActivateOnLogin on API 23 or newer, the typed credentials are handed to the
            // controller and the state becomes On in the view model only, without the sharedPrefs
            // write that setBiometricsState takes.
            if (viewModel.biometricState == BiometricsState.ActivateOnLogin &&
                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                biometricsController.storeUserDetails(viewModel.usernameInputValue, viewModel.passwordInputValue)
                viewModel.biometricState = BiometricsState.On
            }
            // Because the state was just moved to On, handleFinishLoginProcess takes its else
            // branch here: ActivateOnLogin leads straight to switchToMainActivity with no
            // save-fingerprint dialog.
            handleFinishLoginProcess()
        }
    }

    override fun getPasswordReset(username: String) {
        viewModel.getPasswordReset(username)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun handleBiometricFail() {
        Toast.makeText(this, getString(R.string.login_biometrics_error_failed_to_login_with_fingerprint),
                Toast.LENGTH_SHORT).show()
    }
    /**
     * Uses the stored instance guid (default "") and marks the attempt as FingerprintLogin, which
     * handlePostLoginResult reads on errors to re-prompt or to remove fingerprint login on 409.
     */
    override fun handleBiometricSuccess(username: String, password: String) {
        val guidInstance = PrefUtils.getFromPrefs(applicationContext, "instanceguid", "")
        viewModel.loginTypeType = LoginTypeEnum.FingerprintLogin
        viewModel.loginWithoutChallenge(usernameInput = username,
                passwordInput = password, guidInstance =  guidInstance)
    }

    override fun handleBiometricsCancelled() {
        // Cancelling the biometric prompt offers to remove fingerprint login rather than just
        // closing.
        dialogBuilder.buildConfirmRemoveFingerprintLoginDialog()
    }

    override fun handleBiometricError() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun handleBiometricsUserLockout() {
        Toast.makeText(this, getString(R.string.login_biometrics_error_user_lockout),
                Toast.LENGTH_LONG).show()
    }

    override fun handleBiometricsUserLockoutPermanent() {
        // A permanent lockout sends the user toward the device security settings.
        dialogBuilder.buildSecuritySettingsDialog()
    }

    override fun handleNemIdUserCredentials() {
        // A profile username that is null or empty leads to the create-credentials dialog;
        // otherwise the user is shown a choice dialog with the profile username and an empty
        // second argument.
        if (Profile.getInstance().Username == null || Profile.getInstance().Username.isEmpty()) {
            val username = getString(R.string.Opret_bruger)
            dialogBuilder.buildInputCredentialsDialog(username)
        } else {
            dialogBuilder.buildUserChoiceDialog(Profile.getInstance().Username, "")
        }
    }

    /**
     * Accepting stores state On, the password encrypted under the "password_key" alias and the
     * username; declining stores Off. The editor changes are applied and the screen switches to
     * main either way.
     */
    override fun hasUserAllowedFingerprint(hasUserAllowedFingerprint: Boolean) {
        val editor = sharedPrefs.edit()
        if (hasUserAllowedFingerprint) {
            viewModel.setBiometricsState(sharedPrefs, BiometricsState.On)
            val security = Security.getInstance(this)
            editor.putString("encrypted_password",
                    security.encryptString("password_key", viewModel.passwordInputValue))
            editor.putString("username_storage_new", viewModel.usernameInputValue)
        } else {
            viewModel.setBiometricsState(sharedPrefs, BiometricsState.Off)
        }
        editor.apply()
        switchToMainActivity(viewModel.usernameInputValue)
    }

    @Deprecated("deprecated")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the NemId request is handled; cancelled or other results leave the
        // screen as it is.
        if (requestCode == NEM_ID_LOGIN_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                val token = data?.getStringExtra("token")
                // The returned token is put on the shared Volley singleton before getMe is
                // requested.
                VolleySingleton.getInstance().token = token
                viewModel.loginTypeType = LoginTypeEnum.NemIdLogin
                viewModel.getMe()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.textview_login_login_button -> {
                // The login button does nothing unless both username and password are non-empty;
                // no message is shown.
                if (!viewModel.usernameInputValue.isNullOrEmpty()
                        && !viewModel.passwordInputValue.isNullOrEmpty()) {
                    startCredentialsLoginProcess()
                }
            }
            R.id.textview_login_nemid -> loginWithNemId()
            // The fingerprint toggle and the fingerprint image act only on API 23 or newer,
            // matching the RequiresApi markers on the methods they call.
            R.id.textview_login_fingerprint_toggle -> {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    handleToggleFingerprintActivation()
                }
            }
            R.id.textview_login_forgot_password -> {
                dialogBuilder.buildForgotPasswordDialog(viewModel.usernameInputValue)
            }
            R.id.imageview_login_fingerprint_shower -> {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    showFingerprintPrompt()
                }
            }
        }
    }

    /**
     * Only a CredentialsModel updates the view model; any other container model or null is
     * ignored.
     */
    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {
        if (containerModel is CredentialsModel) {
            viewModel.passwordInputValue = containerModel.password
            viewModel.setUserNameInputValue(containerModel.username)
        }
    }

    /**
     * Order matters: the view model must exist before initViews, setupViewListeners and
     * observeViewModels use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)
        // The status bar takes the branded navigation bar color.
        window.statusBarColor = NBStyle.Color.navigationbar_buttons.intValue()
        // Sets a global flag on Config that this login screen is in use.
        Config.hasNewLogin = true
        ViewUtils.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        val loginCompatibilityConverter = LoginCompatibilityConverter()
        // The biometrics preference is converted before onResume reads "biometrics_state_status"
        // from the same preferences.
        loginCompatibilityConverter.convertBiometricsStatusFromOldFingerprint(sharedPrefs)
        viewModel = ViewModelProviders.of(this, LoginViewModelFactory()).get(LoginViewModel::class.java).apply {
            loginTypeType = LoginTypeEnum.CredentialsLogin
        }
        dialogBuilder.setDialogInterfaceCallback(this)
        dialogBuilder.setContext(this@NewLoginActivity)
        initViews()
        setupViewListeners()
        observeViewModels()
        // Prefills the last username saved by a credentials login; the !! relies on PrefUtils
        // returning the "" default rather than null.
        val username = PrefUtils.getFromPrefs(this, "last_authenticated_username", "")
        mCredentialsComponentView.setUsername(username!!)
        requestStyleGuide()
    }

    override fun onResume() {
        super.onResume()
        ViewUtils.setActivityLanguage(this)
        // The background is shown again on every resume and hidden once the style request started
        // next completes.
        mIvBackground.visibility = View.VISIBLE
        requestStyleGuide()
        refreshViewValues()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // valueOf throws if the stored name matches no BiometricsState; a missing entry
            // defaults to FirstTime.
            val biometricsState =
                    BiometricsState.valueOf(sharedPrefs.getString("biometrics_state_status",
                            BiometricsState.FirstTime.name)!!)
            // While terms are on screen the existing controller is kept, so it is not replaced
            // mid-flow.
            if (!viewModel.isTermsOnScreen) {
                biometricsController = BiometricsLoginController(biometricsState, sharedPrefs, this, this)
            }
            viewModel.biometricState = biometricsState

            // FirstTime hides the fingerprint toggle entirely; any other state shows it with the
            // matching label.
            if (biometricsState == BiometricsState.FirstTime) {
                mTvBiometricIdLogin.visibility = View.GONE
            } else {
                mTvBiometricIdLogin.visibility = View.VISIBLE
                setupFingerprintView()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun removeFingerprintLogin() {
        biometricsController.clearLoginData()
        viewModel.setBiometricsState(sharedPrefs, BiometricsState.Off)
        mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_activate)
    }

    override fun sendChallengeAnswer(answer: String) {
        viewModel.sendChallengeAnswer(answer)
    }

    override fun sendEmailChallengeRequest() {
        // Shows the dialog spinner first; handleChallengeRequestResult hides it once an email
        // challenge succeeds or the request fails.
        switchRequestDialogLoading(true)
        viewModel.sendChallengeRequest(isEmail = true, sharedPrefs = sharedPrefs)
    }

    /**
     * The argument only decides whether the call runs; the settings actually applied are read from
     * Profile.getInstance().
     */
    fun setAppConfigParameters(appConfigSettings: Map<String, String>?) {
        if (!appConfigSettings.isNullOrEmpty()) {
            ConfigUtils.handleConfigParametersFromDisctionary(
                Profile.getInstance().appConfigurationSettings, this)
        }
    }

    override fun startSecuritySettingsIntent() {
        startActivity(Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS))
    }

    /**
     * Called once login completes, whether by credentials, fingerprint or NemId, right before the
     * main screen starts.
     */
    override fun switchToMainActivity(username: String?) {
        setAppConfigParameters(Profile.getInstance().appConfigurationSettings)
        viewModel.isUserAfterCredntialsCreated = false
        // NemId logins are not added to the device's list of usernames.
        if (viewModel.loginTypeType != LoginTypeEnum.NemIdLogin) {
            saveUsernameToLoggedInUserList(username)
        }
        mCredentialsComponentView.clearTextValues()
        // Only credentials logins update the prefilled username, so a fingerprint login leaves it
        // as it was.
        if (viewModel.loginTypeType == LoginTypeEnum.CredentialsLogin) {
            PrefUtils.saveToPrefs(this, "last_authenticated_username",
                viewModel.usernameInputValue)
        }
        val intent = Intent(this, BNetActivity::class.java)
        // BNetActivity starts with FLAG_ACTIVITY_NEW_TASK; this method does not finish the login
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun handleUserCredentialsResult(activity: NewLoginActivity, resource: RequestResponseResource<*>?) {
            when (resource?.status) {
                RepoRequestStatusType.ERROR -> {
                    activity.switchProgressLoading(false)
                    when (resource.statusCode) {
                        400 -> activity.resetFormWithError(
                           activity.getString(R.string.login_nemid_create_user_username_password_validation_error_message))
                        401 -> activity.resetFormWithError(
                                activity.getString(R.string.create_user_fail_error))
                        409 -> activity.resetFormWithError(
                                activity.getString(R.string.login_error_username_exists))
                        else -> activity.resetFormWithError(
                                activity.getString(R.string.general_error))
                    }
                }

                RepoRequestStatusType.SUCCESS -> {
                    activity.switchProgressLoading(false)
                    // Setting this flag makes the profile handler, under a NemId login, go
                    // straight to the main screen with the newly created username.
                    activity.viewModel.isUserAfterCredntialsCreated = true
                    activity.viewModel.getMe()
                }

                RepoRequestStatusType.LOADING -> {
                    activity.switchProgressLoading(true)
                }

                else -> {
                    activity.resetFormWithError(
                        activity.getString(R.string.general_error))
                }
            }
        }

        @JvmStatic
        fun handleUserMeProfileResult(activity: NewLoginActivity, resource: RequestResponseResource<*>?) {
            when (resource?.status) {
                RepoRequestStatusType.ERROR -> {
                    activity.switchProgressLoading(false)
                    if (resource.statusCode ==
                        StatusCodeType.UserTypeNotValidForApp.statusCode) {
                        activity.resetFormWithError(activity.getString(
                                R.string.login_alert_message_wrong_user_type))
                    } else {
                        activity.resetFormWithError(activity.getString(
                                R.string.login_error_generic))
                    }
                }

                RepoRequestStatusType.SUCCESS -> {
                    activity.switchProgressLoading(false)
                    val user = resource.data as Profile?
                    Profile.setSelf(user)
                    val instanceGuid = PrefUtils.getFromPrefs(activity, "instanceguid", "")
                    // Missing guid starts the chain: getInstanceGuid, then
                    // handleRetrieveInstanceGuidResult posts it, then handleSendInstanceGuidResult
                    // saves it and loads data.
                    if (instanceGuid.isNullOrEmpty()) {
                        activity.viewModel.getInstanceGuid()
                    } else {
                        when (activity.viewModel.loginTypeType) {
                            LoginTypeEnum.CredentialsLogin -> {
                                // The !! needs viewModel.usernames set, which the credentials flow
                                // does before logging in. For example, "anna" already in the set
                                // loads cached data, while a name new to this device posts the
                                // guid first.
                                if (activity.viewModel.usernames!!.contains(
                                                activity.viewModel.usernameInputValue)) {
                                    AppCacheUtils.getInstance(activity).loadLoginData(activity, false)
                                } else {
                                    activity.viewModel.postInstanceGuid(instanceGuid)
                                }
                            }

                            LoginTypeEnum.FingerprintLogin -> {
                                AppCacheUtils.getInstance(activity).loadLoginData(activity, false)
                            }

                            LoginTypeEnum.NemIdLogin -> {
                                if (activity.viewModel.isUserAfterCredntialsCreated) {
                                    // A NemId user who just created credentials goes straight to
                                    // the main screen without cache loading.
                                    activity.switchToMainActivity(activity.viewModel.credentialsDialogInputValue.username)
                                } else {
                                    AppCacheUtils.getInstance(activity).loadLoginData(activity, false)
                                }
                            }

                            else -> {
                                // NOOP
                            }
                        }
                    }
                }

                RepoRequestStatusType.LOADING -> {
                    activity.switchProgressLoading(true)
                }

                else -> {
                    activity.resetFormWithError(
                            activity.getString(R.string.login_error_generic))
                }
            }
        }

        @JvmStatic
        fun handleChallengeRequestResult(activity: NewLoginActivity, resource: RequestResponseResource<*>?) {
            activity.switchProgressLoading(false)
            when (resource?.status) {
                RepoRequestStatusType.ERROR -> {
                    activity.switchProgressLoading(false)
                    // Errors also stop the spinner inside any open challenge dialog; 402 and 406
                    // messages include the solution name.
                    activity.switchRequestDialogLoading(false)
                    when (resource.statusCode) {
                        401 -> activity.resetFormWithError(
                                activity.getString(R.string.login_error_wrong_credentials))
                        402 -> activity.resetFormWithError(
                                String.format(activity.getString(R.string.login_sms_not_available),
                                        activity.getString(R.string.solution_name)))
                        406 -> activity.resetFormWithError(
                                String.format(activity.getString(R.string.login_error_no_phone_attached),
                                        activity.getString(R.string.solution_name)))
                        else -> activity.resetFormWithError(
                                activity.getString(R.string.login_error_generic))
                    }
                }

                RepoRequestStatusType.SUCCESS -> {
                    val challenge = resource.data as ChallengeRequestResponseDtm?
                    if (challenge != null) {
                        // An email challenge only confirms with a toast and keeps the existing
                        // dialog; any other challenge builds a new dialog for the returned
                        // two-factor type and stores it for later spinner control.
                        if (challenge.wasEmail) {
                            activity.switchRequestDialogLoading(false)
                            Toast.makeText(activity,
                                    activity.getString(R.string.login_twofactor_smsvalidation_email_sent),
                                    Toast.LENGTH_SHORT).show()
                        } else {
                            activity.mChallengeDialog =
                                    activity.dialogBuilder.buildChallengeDialog(challenge.data?.twoFactorType)
                        }
                    }
                }

                RepoRequestStatusType.LOADING -> {
                    activity.switchProgressLoading(true)
                }

                else -> {
                    activity.resetFormWithError(
                            activity.getString(R.string.login_error_generic))
                }
            }
        }

        @JvmStatic
        fun handleLoginDialogDismiss(di: DialogInterface, i: Int) {
            di.dismiss()
        }

        @JvmStatic
        fun handleForgotPasswordResult(activity: NewLoginActivity, resource: RequestResponseResource<*>?) {
            // The spinner is hidden first; only LOADING turns it back on.
            activity.switchProgressLoading(false)
            when (resource?.status) {
                RepoRequestStatusType.ERROR -> {
                    // Within the error path, 251 shows the body as a generic modal and 204 is
                    // still reported as a sent email; any other code shows the failure text.
                    if (resource.statusCode == 251) {
                        activity.showGenericModal(resource.data as String?,
                                resource.statusCode.toString())
                    } else if (resource.statusCode == 204) {
                        Toast.makeText(activity,
                                activity.getString(R.string.RecoverPasswordEmailSentSucces),
                                Toast.LENGTH_LONG).show()
                    } else {
                        activity.resetFormWithError(
                                activity.getString(R.string.RecoverPasswordEmailSentFailed))
                    }
                }

                RepoRequestStatusType.SUCCESS -> {
                    Toast.makeText(activity,
                            activity.getString(R.string.RecoverPasswordEmailSentSucces),
                            Toast.LENGTH_LONG).show()
                }

                RepoRequestStatusType.LOADING -> {
                    activity.switchProgressLoading(true)
                }

                else -> {
                    activity.resetFormWithError(
                            activity.getString(R.string.login_error_generic))
                }
            }
        }

        @JvmStatic
        fun handleChallengeAnswerResult(activity: NewLoginActivity, resource: RequestResponseResource<*>?) {
            when (resource?.status) {
                RepoRequestStatusType.ERROR -> {
                    activity.switchProgressLoading(false)
                    when (resource.statusCode) {
                        401 -> activity.resetFormWithError(
                                activity.getString(R.string.login_error_wrong_credentials))
                        403 -> activity.resetFormWithError(
                                activity.getString(R.string.login_error_sms_code_incorrect))
                        406 -> activity.resetFormWithError(
                                String.format(activity.getString(R.string.login_error_no_phone_attached),
                                        activity.getString(R.string.solution_name)))
                        410 -> activity.resetFormWithError(
                                activity.getString(R.string.login_error_sms_code_expired))
                        else -> activity.resetFormWithError(
                                activity.getString(R.string.login_error_generic))
                    }
                }

                RepoRequestStatusType.SUCCESS -> {
                    activity.viewModel.getMe()
                }

                RepoRequestStatusType.LOADING -> {
                    activity.switchProgressLoading(true)
                }

                else -> {
                    activity.resetFormWithError(
                            activity.getString(R.string.login_error_generic))
                }
            }
        }

        @JvmStatic
        fun handleSendInstanceGuidResult(activity: NewLoginActivity, resource: RequestResponseResource<*>?) {
            when (resource?.status) {
                RepoRequestStatusType.ERROR -> {
                    activity.switchProgressLoading(false)
                    activity.resetFormWithError(
                            activity.getString(R.string.login_error_generic))
                }

                RepoRequestStatusType.SUCCESS -> {
                    activity.switchProgressLoading(false)
                    PrefUtils.saveToPrefs(activity,
                        "instanceguid",
                        activity.viewModel.savedInstanceGuid)
                    AppCacheUtils.getInstance(activity).loadLoginData(activity, false)
                }

                RepoRequestStatusType.LOADING -> {
                    activity.switchProgressLoading(true)
                }

                else -> {
                    activity.resetFormWithError(
                            activity.getString(R.string.login_error_generic))
                }
            }
        }

        @JvmStatic
        fun handleRetrieveInstanceGuidResult(activity: NewLoginActivity, resource: RequestResponseResource<*>?) {
            when (resource?.status) {
                RepoRequestStatusType.SUCCESS -> {
                    val instanceGuid = resource.data as String?
                    activity.viewModel.postInstanceGuid(instanceGuid)
                }

                RepoRequestStatusType.ERROR -> {
                    activity.switchProgressLoading(false)
                    activity.resetFormWithError(
                            activity.getString(R.string.login_error_generic))
                }

                RepoRequestStatusType.LOADING -> {
                }

                else -> {
                    activity.resetFormWithError(
                            activity.getString(R.string.login_error_generic))
                }
            }
        }

        @JvmStatic
        fun handlePostLoginResult(activity: NewLoginActivity, resource: RequestResponseResource<*>?) {
            when (resource?.status) {
                RepoRequestStatusType.ERROR -> {
                    if (activity.viewModel.loginTypeType == LoginTypeEnum.FingerprintLogin &&
                            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        activity.biometricsController.showFingerprintPromptDialog()
                    }

                    activity.switchProgressLoading(false)
                    when (resource.statusCode) {
                        401 -> activity.resetFormWithError(activity.getString(R.string.login_error_wrong_credentials))
                        403 -> {
                            val message = String.format(activity.getString(R.string.login_error_closed_app_access),
                                    activity.getString(R.string.solution_name))
                            // A 403 shows an OK/cancel message, naming the solution, with
                            // MultiDialogClickListener(1) handling the buttons.
                            ViewUtils.showMessageOKCancel(activity, message, MultiDialogClickListener(1))
                        }

                        409 -> {
                            // A 409 on a credentials login asks for an SMS challenge instead of
                            // failing; on a fingerprint login it shows an error and removes
                            // fingerprint login; any other login type shows the generic error.
                            if (activity.viewModel.loginTypeType == LoginTypeEnum.CredentialsLogin) {
                                activity.viewModel.sendChallengeRequest(isEmail = false,
                                                sharedPrefs = activity.sharedPrefs)
                            } else if (activity.viewModel.loginTypeType == LoginTypeEnum.FingerprintLogin &&
                                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                activity.resetFormWithError(
                                        activity.getString(R.string.login_error_invalid_fingerprint))
                                activity.removeFingerprintLogin()
                            } else {
                                activity.resetFormWithError(
                                        activity.getString(R.string.login_error_generic))
                            }
                        }

                        else -> activity.resetFormWithError(
                                activity.getString(R.string.login_error_generic))
                    }
                }

                RepoRequestStatusType.SUCCESS -> {
                    activity.switchProgressLoading(false)
                    // A successful login continues with getMe, whose result drives
                    // handleUserMeProfileResult.
                    activity.viewModel.getMe()
                }

                RepoRequestStatusType.LOADING -> {
                    activity.switchProgressLoading(true)
                }

                else -> {
                    activity.resetFormWithError(
                            activity.getString(R.string.login_error_generic))
                }
            }
        }
    }
}
