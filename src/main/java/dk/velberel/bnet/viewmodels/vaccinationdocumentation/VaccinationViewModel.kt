/*
 * Asks the repository to load the vaccination forms for one child and institution. The results do
 * not come back from getVaccinationItemList; they arrive on the repository's event, which is
 * exposed here.
 */
package dk.velberel.bnet.viewmodels.vaccinationdocumentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.repositories.vaccinationdocumentation.IVaccinationRepository
import dk.velberel.bnet.repositories.vaccinationdocumentation.VaccinationRepository

/**
 * Loads the vaccination documentation forms of the selected child at its institution.
 */
class VaccinationViewModel(private val userObjectModel: UserObjectModel<*>) : ViewModel() {

    private val repository: IVaccinationRepository = VaccinationRepository.getInstance()

    /**
     * Read from the repository on each access; this view model keeps no copy of the list.
     */
    val getVaccinationItemEvent: LiveData<RequestResponseResource<List<FormListItemModel>>>
        get() = repository.getVaccinationItemsEvent()

    fun getVaccinationItemList() {
        repository.getVaccinationItems(userObjectModel.userObjectId, userObjectModel.institutionObjectId)
    }
}
