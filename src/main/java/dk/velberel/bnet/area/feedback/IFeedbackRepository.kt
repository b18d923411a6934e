/*
 * Contract for loading a child's feedback forms: getItems starts the request, and the result
 * arrives through the LiveData from getItemsEvent.
 */
package dk.velberel.bnet.area.feedback

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface IFeedbackRepository {

    fun getItems(child: Child)

    fun getItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>>
}
