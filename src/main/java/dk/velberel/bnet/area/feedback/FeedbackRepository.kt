/*
 * Fetches a child's feedback form list over the network and publishes each state through one
 * LiveData. getItems posts LOADING at once, then SUCCESS or ERROR from the network callback.
 * Callers observe the object that getItemsEvent returns. getInstance returns a single instance, so
 * every caller shares that LiveData and sees only the latest posted state.
 */
package dk.velberel.bnet.area.feedback

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class FeedbackRepository : IFeedbackRepository {
	private val volleyFeedHandles = VolleyFeedHandles()
	private val event = MutableLiveData<RequestResponseResource<List<FormListItemModel>>>()

	override fun getItems(child: Child){
		event.value = RequestResponseResource.loading(null)
		volleyFeedHandles.getFeedbackListItems(UrlHandler.RequestPath.FEEDBACK_FORM_LIST, child, object : NetworkListener<Array<FormListItemModel>>{
			override fun acceptResponse(data: Array<FormListItemModel>?) {
				// The response array is copied into a List, which the success resource carries.
				val list = data!!.toList()
				val value = RequestResponseResource.success(list)
				event.value = value
			}

			// The error resource keeps the message and status code with null data. tReference is
			// not used.
			override fun onError(message: String?, statusCode: Int, tReference: ByteArray?) {
				val value = RequestResponseResource.error<List<FormListItemModel>>(message, null, statusCode)
				event.value = value
			}
		})
	}

	override fun getItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>> {
		return event
	}

	companion object {
		private val instance: FeedbackRepository = FeedbackRepository()

		fun getInstance(): FeedbackRepository {
			return instance
		}
	}
}
