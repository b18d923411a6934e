/*
 * Lists the vaccination documentation forms for one selected child and opens a generic form screen
 * for a new form or a chosen one. onCreateView builds the view model from the selected user
 * object, requests the list and attaches the observer, whose responses reach onFormsResponse
 * through the companion hook. onFormsResponse toggles progress and fills either the adapter or the
 * empty-list view. A row tap or the toolbar add button goes through onClick, which builds the id
 * map and switches to the form fragment.
 */
package dk.velberel.bnet.fragments.vaccinationdocumentation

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
import dk.velberel.bnet.viewmodels.FormViewModelFactory
import dk.velberel.bnet.viewmodels.vaccinationdocumentation.VaccinationViewModel
import dk.velberel.bnet.views.CustomIconValueView
import galtenix.GenericFormObserver

class VaccinationDocumentationFormListFragment : BaseGenericFormListFragment(), ChildConsumer {

    /**
     * Created once per fragment instance and attached again to each new view lifecycle by
     * observeViewModels.
     */
    private val vaccinationItemObserver = GenericFormObserver(this, 4)

    /**
     * Progress is hidden first and only LOADING turns it back on, so every other status ends with
     * the spinner gone; a null or empty data list shows the empty view, while any other list is
     * handed to initAdapter before the empty view is hidden.
     */
    private fun onFormsResponse(resource: RequestResponseResource<List<FormListItemModel>>?) {
        activityCallback.setProgressVisibility(false)
        when (resource?.status) {
            RepoRequestStatusType.SUCCESS -> {
                val data = resource.data
                if (data.isNullOrEmpty()) {
                    emptyListView.setModel(CustomEmptyListModel<Any>(true))
                } else {
                    initAdapter(data)
                    emptyListView.setModel(CustomEmptyListModel<Any>(false))
                }
            }
            RepoRequestStatusType.ERROR -> {
                resetFormWithError()
            }
            RepoRequestStatusType.LOADING -> {
                activityCallback.setProgressVisibility(true)
            }
            // A null resource gets the same reset as an ERROR status.
            null -> {
                resetFormWithError()
            }
        }
    }


    private lateinit var viewModel: VaccinationViewModel
    /**
     * Set through newInstance or setChild; a fragment the system recreates gets it back from the
     * ids in its arguments in initViewModels.
     */
    private lateinit var selectedUserObjectModel: UserObjectModel<*>


    private fun init(userObjectModel: UserObjectModel<*>) {
        selectedUserObjectModel = userObjectModel
        // Only the ids go into the arguments, as the child behind the model is not serializable;
        // the list and the forms need nothing else.
        arguments = Bundle().apply {
            putInt("userObjectId", userObjectModel.userObjectId)
            putInt("institutionObjectId", userObjectModel.institutionObjectId)
        }
    }

    private fun observeViewModels() {
        viewModel.getVaccinationItemEvent.observe(viewLifecycleOwner, vaccinationItemObserver)
    }

    /**
     * Runs before observeViewModels in onCreateView, so viewModel is assigned before it is
     * observed; after recreation the model is rebuilt from the argument ids with a null payload.
     * The list is requested again on every view creation.
     */
    override fun initViewModels() {
        if (!::selectedUserObjectModel.isInitialized) {
            selectedUserObjectModel = UserObjectModel<Any>(requireArguments().getInt("userObjectId"), null)
            selectedUserObjectModel.institutionObjectId = requireArguments().getInt("institutionObjectId")
        }
        viewModel = ViewModelProviders.of(this, FormViewModelFactory(selectedUserObjectModel)).get(VaccinationViewModel::class.java)
        viewModel.getVaccinationItemList()


    }

    /**
     * A null view, as sent by the toolbar add button, keeps GET_VACCINATION_FORM and no FormId,
     * which opens a blank form. For example, child 12 at institution 3 gives a map of
     * ChildObjectId "12" and InstitutionObjectId "3".
     */
    override fun onClick(v: View?) {
        val dataMap = HashMap<UrlHandler.FormatTypes, String>()
        dataMap[UrlHandler.FormatTypes.ChildObjectId] = selectedUserObjectModel.userObjectId.toString()
        dataMap[UrlHandler.FormatTypes.InstitutionObjectId] = selectedUserObjectModel.institutionObjectId.toString()

        var returnRequestPath = UrlHandler.RequestPath.GET_VACCINATION_FORM
        if (v is CustomIconValueView) {
            val containerModel = v.containerModel
            val listViewClickable = containerModel.associatedDataModel
            if (listViewClickable is FormListItemModel) {
                // Takes the first component of FormListItemModel as the form id.
                val (id) = listViewClickable
                dataMap[UrlHandler.FormatTypes.FormId] = id
            }
            // Any CustomIconValueView switches to the path that takes a form id.
            returnRequestPath = UrlHandler.RequestPath.GET_VACCINATION_FORM_WITH_ID
        }
        // The form is fetched from returnRequestPath and sent to the multi-part vaccination path,
        // with the id map and the Vaccination media source name; the other arguments are passed as
        // given.
        val nextFragment = GenericFormFragment.newInstance(GenericFormFragment().Model(returnRequestPath, UrlHandler.RequestPath.SEND_VACCINATION_FORM_ITEM_MULTI_PART,
                null, dataMap, MediaSource.Vaccination.name, null, true, null))
        activityCallback.switchFragment(nextFragment)
    }

    companion object {
        /**
         * Target of galtenix.GenericFormObserver: hands a list response to the fragment.
         */
        @JvmStatic
        fun onFormsResponse(fragment: VaccinationDocumentationFormListFragment, resource: RequestResponseResource<List<FormListItemModel>>?) = fragment.onFormsResponse(resource)

        @JvmStatic
        fun newInstance(userObjectModel: UserObjectModel<*>): VaccinationDocumentationFormListFragment {
            return VaccinationDocumentationFormListFragment().apply {
                init(userObjectModel)
            }
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The view model must exist and be observed before the base class builds the view.
        initViewModels()
        observeViewModels()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    override fun setChild(child: Child) {
        // Wraps the child in a new user object model; init stores its ids in the arguments as
        // newInstance does.
        init(UserObjectModel(child))
    }

    override fun setupToolbar() {
        // The ADD button calls onClick with null, which starts a new form rather than opening an
        // existing one.
        val callback = object : MenuTopbar.OnMenuRightClicked {
            override fun onMenuRightClick() {
                onClick(null)
            }
        }
        mToolbar.registerRightButton(callback, MenuTopbar.MenuButtonType.ADD)
    }


}
