package dk.velberel.bnet.activities.login

import dk.velberel.bnet.api.NetworkListener

/**
 * Routes failures to the activity tagged "917"; a successful response navigates back.
 */
class GenericModalChoiceListener917(val activity: NewLoginActivity) : NetworkListener<String>{

    override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
        activity.handleActionErrorCodes(statusCode, data, "917")
    }

    override fun acceptResponse(data: String?) {
        activity.onBackPressed()
    }
}
