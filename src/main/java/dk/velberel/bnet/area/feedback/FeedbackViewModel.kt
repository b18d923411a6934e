package dk.velberel.bnet.area.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

/**
 * Loads the feedback forms of one child through the repository set by setRepository, which must
 * be called first.
 */
class FeedbackViewModel : ViewModel() {
    /**
     * Reading listItemEvent or calling getItemList before setRepository throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var feedbackRepository: IFeedbackRepository

    /**
     * Fetched from the repository on every read; nothing is kept here.
     */
    val listItemEvent: LiveData<RequestResponseResource<List<FormListItemModel>>>
        get() = feedbackRepository.getItemsEvent()

    fun setRepository(repository: IFeedbackRepository) {
        feedbackRepository = repository
    }

    /**
     * The child the user object stands for; a model built from ids only is looked up on the
     * profile.
     */
    fun getItemList(userObjectModel: UserObjectModel<*>) {
        // A model whose data is not a Child falls back to the profile's lookup by userObjectId.
        val child = userObjectModel.associatedDataModel as? Child
            ?: Profile.getInstance().getChildById(userObjectModel.userObjectId)
        feedbackRepository.getItems(child)
    }
}
