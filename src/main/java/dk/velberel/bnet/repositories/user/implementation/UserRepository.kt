/*
 * Keeps one shared repository that fetches the profile returned by getMe and sends a
 * terms-of-service answer through the Volley feed handler. Each request first posts a loading
 * state to its own event. The listener callback then replaces that state with success or error, so
 * observers of one event see loading followed by a single outcome per request.
 */
package dk.velberel.bnet.repositories.user.implementation

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.repositories.user.interfaces.IUserRepository
import dk.velberel.bnet.utils.SingleLiveEvent

class UserRepository : IUserRepository {

    companion object {
        /**
         * Every caller gets the same eagerly built object, so all screens share the same events
         * and the same feed handler.
         */
        fun getInstance(): IUserRepository = instance
        private val instance: IUserRepository = UserRepository()
    }


    //    Initiate volley Feed handler
    private val volleyFeedHandles: VolleyFeedHandles = VolleyFeedHandles()

    //    Defines the base profile data = init profile and static profile
    private val profileMeLiveData =
        SingleLiveEvent<RequestResponseResource<Profile>>()

    /**
     * Exposes the private event under the interface type; every read returns the same object.
     */
    override val profileMeLiveEvent: SingleLiveEvent<RequestResponseResource<Profile>>
        get() = profileMeLiveData

    //    Returns the LiveEvent containing the response for the input of acceptance/denial of the current terms of service/agreement
    override val termsResponseLiveEvent: SingleLiveEvent<RequestResponseResource<String>> =
        SingleLiveEvent<RequestResponseResource<String>>()

    //    Requests the users profile information
    override fun getUserProfile(){
        // Posted before the request starts, so the loading state always comes before the
        // callback's result.
        profileMeLiveData.value = RequestResponseResource.loading(data = null)
        volleyFeedHandles.getMe(object : NetworkListener<Profile> {
            override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
                // The status code is kept, but the raw body bytes handed to the listener are
                // dropped.
                profileMeLiveData.value = RequestResponseResource.error(
                    msg = error,
                    errorCode = statusCode,
                    data = null
                )
            }

            override fun acceptResponse(data: Profile?) {
                profileMeLiveData.value = RequestResponseResource.success(data = data)
            }

        })
    }

    //    posts the answer to a terms of service
    override fun postTermsOfAgreementAnswer(userId: Int, termsOfServiceId: String?){
        // Loading and error carry an empty string rather than null; only the success path can
        // carry null, when the response gives none.
        termsResponseLiveEvent.value = RequestResponseResource.loading(data = "")
        volleyFeedHandles.postTermsOfAgreementAccept(
            userId,
            termsOfServiceId,
            object : NetworkListener<String>{
                override fun acceptResponse(data: String?) {
                    termsResponseLiveEvent.value = RequestResponseResource.success(data = data)
                }
                // As in getUserProfile, the error body bytes are not forwarded.
                override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
                    termsResponseLiveEvent.value = RequestResponseResource.error(
                        msg=error,
                        data="",
                        errorCode=statusCode
                    )
                }

            }
        )
    }

}
