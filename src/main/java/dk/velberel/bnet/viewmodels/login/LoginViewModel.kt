package dk.velberel.bnet.viewmodels.login

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.biometrics.BiometricsState
import dk.velberel.bnet.models.login.ActivationType
import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent
import dk.velberel.bnet.utils.ViewUtils

/**
 * State and requests of the login screen (NewLoginActivity): logon, the two-factor challenge,
 * credentials for a NemID user, password reset, the profile and the device's instance guid. Each
 * request reports loading and then its result on its own live event.
 */
class LoginViewModel : ViewModel() {

    /**
     * Built on first use, so the application context is read then, not when the view model is
     * made.
     */
    private val volleyFeedHandles by lazy { VolleyFeedHandles(ApplicationContext.getInstance()) }

    var usernameInputValue: String? = null
    var passwordInputValue: String? = null
    var credentialsDialogInputValue = CredentialsModel()
    var biometricState: BiometricsState = BiometricsState.FirstTime
    var loginTypeType: LoginTypeEnum = LoginTypeEnum.CredentialsLogin
    var isTermsOnScreen = false
    var isUserAfterCredntialsCreated = false

    /** The guid last sent to the server; stored in prefs once the server has accepted it. */
    var savedInstanceGuid: String? = null

    /** Usernames that have logged in on this device before, as read from prefs by the screen. */
    var loggedInUsers: HashSet<String>? = HashSet()
    /**
     * The same set as loggedInUsers, and null when it is null.
     */
    val usernames: HashSet<String>?
        get() = loggedInUsers

    val getPostLoginLiveEvent = SingleLiveEvent<RequestResponseResource<String>>()
    val challengeRequestLiveEvent = SingleLiveEvent<RequestResponseResource<ChallengeRequestResponseDtm>>()
    val challengeAnswerLiveEvent = SingleLiveEvent<RequestResponseResource<String>>()
    val userCredentialLiveEvent = SingleLiveEvent<RequestResponseResource<String>>()
    val getPasswordResetLiveEvent = SingleLiveEvent<RequestResponseResource<String>>()
    val getRetrieveInstanceGuidLiveEvent = SingleLiveEvent<RequestResponseResource<String>>()
    val getSendInstanceGuidLiveEvent = SingleLiveEvent<RequestResponseResource<String>>()
    val getMeLiveEvent = SingleLiveEvent<RequestResponseResource<Profile>>()

    fun setUserNameInputValue(username: String?) {
        usernameInputValue = username
    }

    /**
     * Stores the state in memory and under "biometrics_state_status".
     */
    fun setBiometricsState(sharedPrefs: SharedPreferences, state: BiometricsState) {
        biometricState = state
        // The name is stored, so renaming a constant stops older stored values from matching.
        // apply writes in the background.
        sharedPrefs.edit().putString("biometrics_state_status", state.name).apply()
    }

    fun appendLoggedInUser(username: String) {
        // A null set is replaced first, so adding never fails.
        if (loggedInUsers == null) {
            loggedInUsers = HashSet()
        }
        loggedInUsers!!.add(username)
    }

    /**
     * Logs on with username, password and instance guid (auth/logon). A 409 answer means the
     * server wants a second factor first. The credentials are kept as those of the login in
     * progress, for the challenge and for what is saved afterwards.
     */
    fun loginWithoutChallenge(usernameInput: String, passwordInput: String, guidInstance: String?) {
        // Stored before the request, so these stay set even if logon fails.
        usernameInputValue = usernameInput
        passwordInputValue = passwordInput
        getPostLoginLiveEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.postLogin(usernameInput, passwordInput, guidInstance, stringListener(getPostLoginLiveEvent))
    }

    /**
     * Asks the server to send a one-time code by SMS, or by email when [isEmail] (auth/challengev2).
     * The username is remembered as the one a code was last sent for.
     */
    fun sendChallengeRequest(isEmail: Boolean, sharedPrefs: SharedPreferences) {
        // Captured now, so the stored name is the one the code was asked for, even if the input
        // changes before the answer.
        val username = usernameInputValue
        challengeRequestLiveEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.postChallenge(username, passwordInputValue, isEmail, object : NetworkListener<ActivationType> {
            override fun acceptResponse(response: ActivationType?) {
                // smsUsername is written only on success.
                sharedPrefs.edit().putString("smsUsername", username).apply()
                challengeRequestLiveEvent.value =
                        RequestResponseResource.success(ChallengeRequestResponseDtm(isEmail, response))
            }

            override fun onError(message: String?, statusCode: Int, data: ByteArray?) {
                challengeRequestLiveEvent.value = RequestResponseResource.error(message, null, statusCode)
            }
        })
    }

    /**
     * Sends the one-time code with the credentials (auth/challenge); success gives a session.
     */
    fun sendChallengeAnswer(answer: String) {
        challengeAnswerLiveEvent.value = RequestResponseResource.loading(null)
        // Uses the credentials kept by loginWithoutChallenge; without that call, null values are
        // sent.
        volleyFeedHandles.putChallenge(usernameInputValue, passwordInputValue, answer,
                stringListener(challengeAnswerLiveEvent))
    }

    /**
     * Sets username and password for the user logged in through NemID (auth/credentials).
     */
    fun createUserCredentials(username: String, password: String) {
        userCredentialLiveEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.putUserCredentials(username, password, stringListener(userCredentialLiveEvent))
    }

    /**
     * Asks the server to mail a password reset link. An error carries the body as its data, since
     * status 251 brings a modal to show.
     */
    fun getPasswordReset(username: String) {
        getPasswordResetLiveEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.getPasswordReset(username, stringListener(getPasswordResetLiveEvent))
    }

    fun getMe() {
        getMeLiveEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.getMe(object : NetworkListener<Profile> {
            override fun acceptResponse(response: Profile?) {
                getMeLiveEvent.value = RequestResponseResource.success(response)
            }

            override fun onError(message: String?, statusCode: Int, data: ByteArray?) {
                getMeLiveEvent.value = RequestResponseResource.error(message, null, statusCode)
            }
        })
    }

    /**
     * Gets a new instance guid for this device (apps/instances).
     */
    fun getInstanceGuid() {
        getRetrieveInstanceGuidLiveEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.getInstanceGuid(stringListener(getRetrieveInstanceGuidLiveEvent))
    }

    /**
     * Registers the guid under this device's name for the logged-in user (users/{id}/apps/approvals).
     */
    fun postInstanceGuid(instanceGuid: String?) {
        // Kept before the answer arrives, so it holds the guid even when registration fails.
        savedInstanceGuid = instanceGuid
        getSendInstanceGuidLiveEvent.value = RequestResponseResource.loading(null)
        // The device name is built by getDeviceName, e.g. "Acme X1".
        volleyFeedHandles.postInstanceGuid(ViewUtils.getDeviceName(), instanceGuid,
                stringListener(getSendInstanceGuidLiveEvent))
    }

    private fun stringListener(event: SingleLiveEvent<RequestResponseResource<String>>): NetworkListener<String> {
        return object : NetworkListener<String> {
            override fun acceptResponse(response: String?) {
                event.value = RequestResponseResource.success(response)
            }

            override fun onError(message: String?, statusCode: Int, data: ByteArray?) {
                // The error body is decoded as UTF-8 and passed as data; null when there is no
                // body.
                event.value = RequestResponseResource.error(message, data?.let { String(it, Charsets.UTF_8) }, statusCode)
            }
        }
    }
}
