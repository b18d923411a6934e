package dk.velberel.bnet.activities.login

import dk.velberel.bnet.api.NetworkListener

/**
 * Routes failures to the activity tagged "917"; acceptResponse throws NotImplementedError, so a
 * successful response crashes.
 */
class GenericModalChoiceListener917(val activity: NewLoginActivity) : NetworkListener<String>{

    override fun onError(error: String, statusCode: Int, data: ByteArray) {
        activity.handleActionErrorCodes(statusCode, data, "917")
    }

    override fun acceptResponse(data: String?) {
        TODO("Not yet implemented")
    }
}
