/*
 * Shows a child's list of feedback forms and opens a form screen from it. setChild must run before
 * the view is created, because initViewModels and onClick read the lateinit
 * selectedUserObjectModel. onCreateView builds the FeedbackViewModel, gives it the shared
 * FeedbackRepository, asks for the list, then attaches listItemObserver to listItemEvent.
 * Responses reach onFormsResponse, which drives the progress indicator, the empty-list view and
 * the adapter. Tapping a row or the toolbar ADD button fills URL format values and switches to a
 * GenericFormFragment.
 */
package dk.velberel.bnet.area.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.views.CustomIconValueView
import galtenix.GenericFormObserver

/**
 * A simple [Fragment] subclass.
 * Use the [FeedbackListFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class FeedbackListFragment : BaseGenericFormListFragment(), ChildConsumer {
    /**
     * Supplies the child and institution object ids that onClick puts into the form's URL format
     * values.
     */
    private lateinit var selectedUserObjectModel : UserObjectModel<*>

    private lateinit var viewModel: FeedbackViewModel

    /**
     * Built with the fragment itself, so it already exists when observeViewModels attaches it.
     */
    private val listItemObserver = GenericFormObserver(this, 0)

    /**
     * Progress is hidden first, so every status except LOADING leaves it off. A SUCCESS with null
     * or empty data shows the empty-list view and leaves the adapter alone. Otherwise the adapter
     * is rebuilt from the list and the empty view is cleared. ERROR and a null event both reset
     * the form with an error.
     */
    private fun onFormsResponse(listEvent: RequestResponseResource<List<FormListItemModel>>?) {
        activityCallback.setProgressVisibility(false)
        when (listEvent?.status) {
            RepoRequestStatusType.SUCCESS -> {
                if (listEvent.data.isNullOrEmpty()) {
                    emptyListView.setModel(CustomEmptyListModel<Any>(true))
                } else {
                    initAdapter(listEvent.data)
                    emptyListView.setModel(CustomEmptyListModel<Any>(false))
                }
            }
            RepoRequestStatusType.ERROR -> resetFormWithError()
            RepoRequestStatusType.LOADING -> activityCallback.setProgressVisibility(true)
            null -> resetFormWithError()
            else -> {
            }
        }
    }

    companion object {
        /**
         * Target of galtenix.GenericFormObserver: hands a list response to the fragment.
         */
        @JvmStatic
        fun onFormsResponse(fragment: FeedbackListFragment, resource: RequestResponseResource<List<FormListItemModel>>?) = fragment.onFormsResponse(resource)

        @JvmStatic
        fun newInstance() = FeedbackListFragment().apply {
            init()
        }
    }

    /**
     * Runs from onCreateView, so each new view asks for the list again.
     */
    override fun initViewModels() {
        viewModel = ViewModelProviders.of(this).get(FeedbackViewModel::class.java)
        viewModel.setRepository(FeedbackRepository.getInstance())
        viewModel.getItemList(selectedUserObjectModel)
    }

    private fun init(){

    }
    private fun observeViewModels() {
        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed.
        viewModel.listItemEvent.observe(viewLifecycleOwner,listItemObserver )
    }

    /**
     * A null view (from the toolbar button), or any view that is not a CustomIconValueView, gives
     * FEEDBACK_FORM with no FormId. A CustomIconValueView switches to FEEDBACK_FORM_OPEN. It adds
     * FormId, taken from the first component of the model, only when its associated model is a
     * FormListItemModel.
     */
    override fun onClick(v: View?) {
        val formatInput = HashMap<UrlHandler.FormatTypes, String>()
        formatInput[UrlHandler.FormatTypes.ChildObjectId] = selectedUserObjectModel.userObjectId.toString()
        formatInput[UrlHandler.FormatTypes.InstitutionObjectId] = selectedUserObjectModel.institutionObjectId.toString()
        var targetRequest = UrlHandler.RequestPath.FEEDBACK_FORM

        if (v is CustomIconValueView) {
            (v.containerModel.associatedDataModel as? FormListItemModel)?.let{
                formatInput[UrlHandler.FormatTypes.FormId] = it.component1()
            }
            targetRequest = UrlHandler.RequestPath.FEEDBACK_FORM_OPEN
        }

        val domain = "https://api.example"
        formatInput[UrlHandler.FormatTypes.BaseUrl] = domain

        val gff = GenericFormFragment.newInstance(
            GenericFormFragment().Model(
                targetRequest,
                UrlHandler.RequestPath.FEEDBACK_FORM_SUBMIT,
                UrlHandler.RequestPath.FEEDBACK_FORM_UPDATE,
                formatInput,
                MediaSource.GenericForm.toString(),
                null,
                true,
                null
            )
        )
        activityCallback.switchFragment(gff)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initViewModels()
        observeViewModels()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    override fun setChild(child: Child) {
        selectedUserObjectModel = UserObjectModel(child)
    }


    /**
     * The right button is registered with the ADD type and calls onClick(null), which takes the
     * new-form path.
     */
    override fun setupToolbar() {
        val backButton = object : MenuTopbar.OnMenuRightClicked {
            override fun onMenuRightClick() {
                onClick(null)
            }
        }
        mToolbar.registerRightButton(backButton, MenuTopbar.MenuButtonType.ADD)
    }
}
