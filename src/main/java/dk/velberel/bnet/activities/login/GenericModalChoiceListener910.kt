/*
 * Sends network failures to the login activity's error handling, tagged "910", and ignores
 * successful responses.
 */
package dk.velberel.bnet.activities.login

import dk.velberel.bnet.api.NetworkListener

class GenericModalChoiceListener910(val activity: NewLoginActivity) : NetworkListener<String>{
    override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
        activity.handleActionErrorCodes(statusCode, data, "910")
    }

    override fun acceptResponse(data: String?) {

    }
}
