/*
 * Shared repository that loads vaccination documentation rows for a child at an institution and
 * exposes the result as LiveData. A request posts loading first, then success with the rows as a
 * list, or error with the status code. Both outcomes are written to the same event.
 */
package dk.velberel.bnet.repositories.vaccinationdocumentation

import androidx.lifecycle.MutableLiveData
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class VaccinationRepository : IVaccinationRepository {

    companion object {
        /**
         * Returns the concrete class rather than the interface, so callers can reach members
         * outside IVaccinationRepository.
         */
        fun getInstance(): VaccinationRepository = instance
        private val instance: VaccinationRepository = VaccinationRepository()
    }

//    Initiate volley Feed handler
    private val volleyFeedHandles : VolleyFeedHandles = VolleyFeedHandles()

//    Handles and returns live data for the vaccination documentation screen
    private val vaccinationEvent = MutableLiveData<RequestResponseResource<List<FormListItemModel>>>()


//    requests the vaccination documentation items based of a child and an institution
    override fun getVaccinationItems(
        childObjectId: Int,
        institutionObjectId: Int
    ) {
        // Clears any earlier rows, because loading carries no data until the callback replaces it.
        vaccinationEvent.value = RequestResponseResource.loading(data = null)
        volleyFeedHandles.getVaccinationDocumenationItems(
            childObjectId,
            institutionObjectId,
            object: NetworkListener<Array<FormListItemModel>> {
                override fun acceptResponse(data: Array<FormListItemModel>?) {
                    // The response array is copied into a List, so observers get the list type the
                    // event declares.
                    vaccinationEvent.value=RequestResponseResource.success(data!!.toList())
                }

                // The response bytes are discarded; observers see only the message and the code.
                override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
                    vaccinationEvent.value=RequestResponseResource.error(
                        msg = error,
                        data = null,
                        errorCode = statusCode
                    )
                }

            }
        )
    }

//    Returns the live data for the vaccination documentation items
    override fun getVaccinationItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>> { return vaccinationEvent }
}
