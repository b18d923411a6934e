/*
 * Fetches the contract form list for one child and institution and publishes it on a LiveData.
 * Observers see loading first, then either success with the items or an error with message and
 * status code. Callers observe getContractSigningLiveEvent and then call
 * getContractSigningItemList; each call starts a new request.
 */
package dk.velberel.bnet.viewmodels.contractsigning

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

/**
 * Loads the contracts of the selected child at its institution.
 */
class ContractSigningViewModel(private val userObjectModel: UserObjectModel<*>) : ViewModel() {

    private val volleyFeedHandles = VolleyFeedHandles()
    /**
     * The private mutable source; only the read-only LiveData is exposed.
     */
    private val contractSigningEvent = MutableLiveData<RequestResponseResource<List<FormListItemModel>>>()

    val getContractSigningLiveEvent: LiveData<RequestResponseResource<List<FormListItemModel>>>
        get() = contractSigningEvent

    fun getContractSigningItemList() {
        // setValue must run on the main thread, so this method must be called from it.
        contractSigningEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.getContractSigningItems(userObjectModel.userObjectId, userObjectModel.institutionObjectId,
            object : NetworkListener<Array<FormListItemModel>> {
                override fun acceptResponse(response: Array<FormListItemModel>?) {
                    // A null array gives success with a null list, not an error.
                    contractSigningEvent.value = RequestResponseResource.success(response?.toList())
                }

                override fun onError(message: String?, statusCode: Int, data: ByteArray?) {
                    // The error body bytes are dropped; only the message and status code reach
                    // observers.
                    contractSigningEvent.value = RequestResponseResource.error(message, null, statusCode)
                }
            })
    }
}
