/*
 * getVaccinationItems returns nothing. Its result is published to the MutableLiveData returned by
 * getVaccinationItemsEvent, which callers observe.
 */
package dk.velberel.bnet.repositories.vaccinationdocumentation

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface IVaccinationRepository {

    fun getVaccinationItems(childObjectId: Int, institutionObjectId: Int)

    fun getVaccinationItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>>
}
