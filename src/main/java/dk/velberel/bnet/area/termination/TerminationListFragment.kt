/*
 * Lists the termination forms for a child and opens them in the generic form screen. In
 * onCreateView, the fragment creates its view model with the shared repository, requests the list
 * for the selected child and observes listItemEvent through GenericFormObserver. That observer
 * passes each response back to onFormsResponse, which toggles progress and then fills the adapter
 * or shows the empty view. setChild must run before the view is created, because
 * selectedUserObjectModel is lateinit. Tapping a list row opens that form, and the toolbar add
 * button starts a new one.
 */
package dk.velberel.bnet.area.termination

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
import dk.velberel.bnet.area.termination.repository.TerminationContractRepository
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.views.CustomIconValueView

import java.util.HashMap
import galtenix.GenericFormObserver

class TerminationListFragment : BaseGenericFormListFragment(), ChildConsumer {

    companion object {
        /**
         * Target of galtenix.GenericFormObserver: hands a list response to the fragment.
         */
        @JvmStatic
        fun onFormsResponse(fragment: TerminationListFragment, resource: RequestResponseResource<List<FormListItemModel>>?) = fragment.onFormsResponse(resource)

        @JvmStatic
        fun newInstance() = TerminationListFragment().apply { init() }
    }

    private lateinit var viewModel: TerminationContractViewModel
    /**
     * This is built from the Child passed to setChild and read in initViewModels and onClick,
     * which throw if it is still unset.
     */
    private lateinit var selectedUserObjectModel: UserObjectModel<*>

    private fun init() {
    }

    /**
     * Registered in observeViewModels against viewLifecycleOwner, so it stops receiving events
     * once the view is destroyed.
     */
    private val listItemObserver = GenericFormObserver(this, 3)

    private fun onFormsResponse(resource: RequestResponseResource<List<FormListItemModel>>?) {
        // Progress is hidden first for every status, and only LOADING turns it back on, so the
        // spinner stays visible just while a request is pending.
        activityCallback.setProgressVisibility(false)
        when (resource?.status) {
            RepoRequestStatusType.SUCCESS -> {
                // A successful response with null data is handled like an empty list: the empty
                // view is shown and the adapter is not touched.
                resource?.data?.let {
                    if (it.isNotEmpty()) {
                        initAdapter(it)
                        emptyListView.setModel(CustomEmptyListModel<Any>(false))
                    } else {
                        emptyListView.setModel(CustomEmptyListModel<Any>(true))
                    }
                } ?: run {
                    emptyListView.setModel(CustomEmptyListModel<Any>(true))
                }
            }
            RepoRequestStatusType.ERROR ->
                resetFormWithError()
            RepoRequestStatusType.LOADING -> {
                activityCallback.setProgressVisibility(true)
            }
            // A null resource resets the form the same way an error does.
            null ->
                resetFormWithError()
            else -> {
                // do nothing
            }
        }
    }


    private fun observeViewModels() {
        viewModel.listItemEvent.observe(
            viewLifecycleOwner,
            listItemObserver
        )
    }


    override fun initViewModels() {
        // ViewModelProviders.of(this) scopes the view model to the fragment, so a recreated view
        // gets the same instance back, has the repository set again and triggers a fresh
        // getItemList call.
        viewModel = ViewModelProviders.of(this)[TerminationContractViewModel::class.java].apply {
            setTerminationContractRepository(TerminationContractRepository.instance)
        }
        viewModel.getItemList(selectedUserObjectModel)
    }

    /**
     * Builds the URL placeholders from the selected child. A tap on a CustomIconValueView row
     * switches to the open-form path and adds that row's form id. Any other view, including the
     * null passed from the toolbar, requests a new termination form.
     */
    override fun onClick(v: View?) {
        val map = HashMap<UrlHandler.FormatTypes, String>()
        map[UrlHandler.FormatTypes.ChildObjectId] =
            selectedUserObjectModel.userObjectId.toString()
        map[UrlHandler.FormatTypes.InstitutionObjectId] =
            selectedUserObjectModel.institutionObjectId.toString()

        var requestType = UrlHandler.RequestPath.TERMINATiON_FORM
        if (v is CustomIconValueView) {
            val model = v.containerModel.associatedDataModel

            if (model is FormListItemModel) {
                // Destructuring takes the model's first component, which is stored as the FormId
                // placeholder.
                val (formId) = model
                map[UrlHandler.FormatTypes.FormId] = formId
            }
            requestType = UrlHandler.RequestPath.TERMINATiON_FORM_OPEN
        }

        map[UrlHandler.FormatTypes.BaseUrl] = "https://api.example"
        activityCallback.switchFragment(
            GenericFormFragment.newInstance(
                GenericFormFragment().Model(
                    requestType,
                    UrlHandler.RequestPath.TERMINATION_FORM_SUBMIT,
                    UrlHandler.RequestPath.TERMINATION_FORM_UPDATE,
                    map,
                    MediaSource.GenericForm.name,
                    null,
                    true,
                    null
                )
            )
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is created and observed before the base view is inflated, so the list
        // request starts as soon as the view is asked for.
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

    override fun setupToolbar() {
        mToolbar.registerRightButton(
            object : MenuTopbar.OnMenuRightClicked {
                override fun onMenuRightClick() {
                    // Passing null makes onClick take the new-form path.
                    onClick(null)
                }
            },
            MenuTopbar.MenuButtonType.ADD
        )
    }
}
