/*
 * The methods return nothing: their results are published through the two SingleLiveEvent
 * properties, so a caller must observe those properties to get them.
 */
package dk.velberel.bnet.repositories.user.interfaces

import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface IUserRepository {

    val profileMeLiveEvent: SingleLiveEvent<RequestResponseResource<Profile>>

    val termsResponseLiveEvent: SingleLiveEvent<RequestResponseResource<String>>

    fun getUserProfile()

    /**
     * termsOfServiceId may be null.
     */
    fun postTermsOfAgreementAnswer(userId: Int, termsOfServiceId: String?)
}
