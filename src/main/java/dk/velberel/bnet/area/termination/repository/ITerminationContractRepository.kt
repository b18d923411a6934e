/*
 * getTerminationContractItems starts loading a child's termination forms; the result arrives
 * through the LiveData from getTerminationContractItemsEvent.
 */
package dk.velberel.bnet.area.termination.repository

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface ITerminationContractRepository {

    fun getTerminationContractItems(childObjectId: Int)

    fun getTerminationContractItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>>
}
