/*
 * Exposes one child's termination form list as LiveData, backed by a repository that is set from
 * outside.
 */
package dk.velberel.bnet.area.termination

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.termination.repository.ITerminationContractRepository
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

/**
 * Loads the termination forms of one child; setTerminationContractRepository must be called
 * first.
 */
class TerminationContractViewModel : ViewModel() {
    /**
     * lateinit: reading listItemEvent or calling getItemList before
     * setTerminationContractRepository throws.
     */
    private lateinit var repository: ITerminationContractRepository

    /**
     * A getter rather than a stored value, so it always reads from the repository set last.
     */
    val listItemEvent: LiveData<RequestResponseResource<List<FormListItemModel>>>
        get() = repository.getTerminationContractItemsEvent()

    fun setTerminationContractRepository(terminationContractRepository: ITerminationContractRepository) {
        repository = terminationContractRepository
    }

    fun getItemList(userObjectModel: UserObjectModel<*>) {
        repository.getTerminationContractItems(userObjectModel.userObjectId)
    }
}
