/*
 * Fetches termination contract form items for a child object over the network and publishes the
 * progress through one LiveData. A caller starts a request with getTerminationContractItems and
 * observes the LiveData returned by getTerminationContractItemsEvent. That LiveData first gets a
 * loading state, then either success with the list or an error with the cause and status code. The
 * companion holds one object exposed as instance, so callers using it share the same event stream.
 */
package dk.velberel.bnet.area.termination.repository

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class TerminationContractRepository : ITerminationContractRepository {

    private val volleyFeedHandles: VolleyFeedHandles = VolleyFeedHandles()
    private val terminationContractEvent: MutableLiveData<RequestResponseResource<List<FormListItemModel>>> = MutableLiveData()

    companion object {
        private val repositoryInstance = TerminationContractRepository()

        val instance: TerminationContractRepository
            get() = repositoryInstance
    }

    override fun getTerminationContractItems(childObjectId: Int) {
        // Assigning value directly rather than posting it means this must run on the main thread,
        // as MutableLiveData requires for setValue.
        terminationContractEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.getTerminationContracts(childObjectId, object :
            NetworkListener<Array<FormListItemModel>> {
            override fun onError(cause: String?, statusCode: Int, response: ByteArray?) {
                terminationContractEvent.value = RequestResponseResource.error(cause, null, statusCode)
            }

            override fun acceptResponse(response: Array<FormListItemModel>?) {
                terminationContractEvent.value = RequestResponseResource.success(response!!.toList())
            }
        })
    }

    override fun getTerminationContractItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>> = terminationContractEvent
}
