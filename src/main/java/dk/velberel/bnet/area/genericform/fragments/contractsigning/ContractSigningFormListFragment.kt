/*
 * Shows a list of contract-signing forms for one user object, grouped under a header per contract
 * state, and opens a generic form screen when an entry or another view is clicked. newInstance
 * stores the user object, onCreateView builds the view model from it and subscribes to its live
 * event, and onResume asks the view model for the item list each time the screen returns.
 * Responses come back through the companion onFormsResponse into the instance method, which drives
 * the progress indicator, the empty-list view and the grouped adapter.
 */
package dk.velberel.bnet.area.genericform.fragments.contractsigning

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.interfaces.OnFormSuccess
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.models.FormListItemModelWrapper
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.ConfigUtils
import dk.velberel.bnet.viewmodels.FormViewModelFactory
import dk.velberel.bnet.viewmodels.contractsigning.ContractSigningViewModel
import dk.velberel.bnet.views.CustomIconValueView
import java.io.Serializable
import galtenix.GenericFormObserver

class ContractSigningFormListFragment: BaseGenericFormListFragment() {

    private val TAG = "generic_form"

    /**
     * States parsed from an item's metadata; getTranslation maps each one to a string resource,
     * and Unknown falls into the shared fallback branch.
     */
    enum class ListObjectState {
        Sent,
        Pending,
        Approved,
        Rejected,
        Unknown;

        fun getTranslation(context: Context): String {
            return when (this) {
                Sent -> context.resources.getString(R.string.generic_form_contract_list_state_sent)
                Pending -> context.resources.getString(R.string.generic_form_contract_list_state_pending)
                Approved -> context.resources.getString(R.string.generic_form_contract_list_state_approved)
                Rejected -> context.resources.getString(R.string.generic_form_contract_list_state_rejected)
                else -> context.resources.getString(R.string.generic_form_contract_list_state_unknown)
            }
        }
    }

    /**
     * Shape of the JSON held in an item's metadata; only the "State" key is read.
     */
    data class ContractListItemAdditionalData(
        @SerializedName("State") val state: ListObjectState
    ): Serializable

    /**
     * Set only through newInstance; initViewModels and onClick read it, so a fragment made without
     * newInstance fails on first access.
     */
    private lateinit var selectedUserObjectModel: UserObjectModel<*>
    private lateinit var viewModel: ContractSigningViewModel

    /**
     * Groups items by metadata state into one flat list where each group starts with a header
     * wrapper (no item, flag true) followed by its item wrappers (flag false). For example Pending
     * A, Sent B, Pending C and D without metadata give a Pending header, A, C, then a Sent header,
     * B, or the two groups swapped, since group order is the HashMap's key order; D is dropped.
     */
    private fun handleListItemsRecieved(items: List<FormListItemModel>) {
        val map: HashMap<ListObjectState, ArrayList<FormListItemModelWrapper>> = hashMapOf()

        items.forEach {
            if (it.metadata != null)
            {
                // A new Gson is created for each item; a metadata string that is not valid JSON
                // throws here.
                val data = Gson().fromJson(it.metadata, ContractListItemAdditionalData::class.java)
                // Gson can leave state null despite its non-null type when "State" is absent or
                // not an enum constant name, so such items are skipped.
                if (data.state !== null) {
                    if (map.containsKey(data.state)) {
                        map[data.state]?.let {wrapperList ->
                            wrapperList.add(FormListItemModelWrapper(data.state.getTranslation(context), it, false))
                            map[data.state] = wrapperList
                        }
                    }
                    else {
                        val wrapperList = arrayListOf<FormListItemModelWrapper>();
                        wrapperList.add(FormListItemModelWrapper(data.state.getTranslation(context), it, false))
                        map[data.state] = wrapperList;
                    }
                }
            }
        }

        val viewTypeMap: ArrayList<FormListItemModelWrapper> = arrayListOf()
        // Group order follows HashMap iteration, not the enum's declaration order.
        map.keys.iterator().forEach{ state ->
            viewTypeMap.add(FormListItemModelWrapper(state.getTranslation(context), null, true))
            map[state]?.forEach {
                viewTypeMap.add(it)
            }
        }

        initAdapterWithHeaders(viewTypeMap)
    }

    private fun init(
        model: UserObjectModel<*>)
    {
        selectedUserObjectModel = model
    }

    private fun observeViewModels() {
        // Each emission of the live event goes to contractItemObserver, which hands it on to the
        // companion onFormsResponse.
        viewModel.getContractSigningLiveEvent.observe(this, contractItemObserver)
    }

    private val contractItemObserver = GenericFormObserver(this, 1)

    /**
     * Hides the progress indicator first, so only a LOADING status leaves it visible. A null
     * resource or status is handled the same way as ERROR.
     */
    private fun onFormsResponse(resource: RequestResponseResource<List<FormListItemModel>>?) {
            activityCallback.setProgressVisibility(false)

            when (resource?.status) {
                null -> {
                    resetFormWithError()
                }
                RepoRequestStatusType.SUCCESS -> {
                    val data = resource?.data
                    // The empty-list view is switched on when a success carries a null or empty
                    // list, and off after the adapter is filled.
                    if (!data.isNullOrEmpty())
                    {
                        handleListItemsRecieved(data)
                        emptyListView.setModel(CustomEmptyListModel<Any>(false))
                    } else {
                        emptyListView.setModel(CustomEmptyListModel<Any>(true))
                    }
                }
                RepoRequestStatusType.ERROR -> {
                    resetFormWithError()
                }
                RepoRequestStatusType.LOADING -> {
                    activityCallback.setProgressVisibility(true)
                }
                else -> {
                }
            }
        }

    /**
     * Needs selectedUserObjectModel already set, and runs in onCreateView before observeViewModels
     * and before onResume reads viewModel.
     */
    override fun initViewModels() {
        viewModel = ViewModelProviders.of(this, FormViewModelFactory(selectedUserObjectModel))
            .get(ContractSigningViewModel::class.java)
    }

    /**
     * Builds the model for a GenericFormFragment and switches to it. A CustomIconValueView click
     * selects the with-id form path, whatever its data model. If that model is a
     * FormListItemModel, its first component becomes the FormId placeholder, and a second feedback
     * form model is attached when the child has contract-feedback access. Any other view keeps the
     * path without an id.
     */
    override fun onClick(v: View?) {

        // ChildObjectId and InstitutionObjectId come from the selected user object as strings.
        val placeHolderMap = HashMap<UrlHandler.FormatTypes, String>().also {
            it[UrlHandler.FormatTypes.ChildObjectId] = selectedUserObjectModel.userObjectId.toString()
            it[UrlHandler.FormatTypes.InstitutionObjectId] = selectedUserObjectModel.institutionObjectId.toString()
        }

        var formId: UrlHandler.RequestPath = UrlHandler.RequestPath.GET_CONTRACT_SIGNING_FORM
        var contractFeedbackModel: GenericFormFragment.Model? = null
        if (v is CustomIconValueView) {
            v.containerModel.associatedDataModel.apply {

                if (this is FormListItemModel) {
                    val id = this.component1()

                    placeHolderMap[UrlHandler.FormatTypes.FormId] = id

                    val hasAccessToContractFeedback = Profile.getInstance().doesChildHasAccess(selectedUserObjectModel.userObjectId,
                        ConfigUtils.CustomerFeatureType.CONTRACT_FEEDBACK)
                    if (hasAccessToContractFeedback) {
                        // The feedback form gets its own placeholder map, with the item id as
                        // ObjectId rather than FormId.
                        val content = UrlHandler.getPlaceholderMap().apply {
                            put(UrlHandler.FormatTypes.ChildObjectId, selectedUserObjectModel.userObjectId.toString())
                            put(UrlHandler.FormatTypes.InstitutionObjectId, selectedUserObjectModel.institutionObjectId.toString())
                            put(UrlHandler.FormatTypes.ObjectId, id)
                        }

                        contractFeedbackModel =
                                GenericFormFragment().Model(UrlHandler.RequestPath.CONTRACT_FEEDBACK_FORM,
                                        UrlHandler.RequestPath.CONTRACT_FEEDBACK_SUBMIT, UrlHandler.RequestPath.CONTRACT_FEEDBACK_UPDATE,
                                        content, MediaSource.None.name, null, false, null).also {
                                    // After a successful feedback submit, three fragments are
                                    // removed from the activity's stack.
                                    it.onFormSuccess = object : OnFormSuccess {
                                        override fun onFormSuccess() {
                                            activityCallback.removeLastFragment()
                                            activityCallback.removeLastFragment()
                                            activityCallback.removeLastFragment()
                                        }
                                    }
                                }
                    }
                }
            }
            formId = UrlHandler.RequestPath.GET_CONTRACT_SIGNING_FORM_WITH_ID
        } else {
            v!!.id
        }

        // Uses the multipart send path with the Contract media source. The feedback model and the
        // digital-signature-only flag, both tied to the child's feature access, are set on it.
        val placeholderModel = GenericFormFragment()
            .Model(formId,UrlHandler.RequestPath.SEND_CONTRACT_SIGNING_FORM_ITEM_MULTI_PART, null, placeHolderMap, MediaSource.Contract.name, null, true, null)
            .apply {
                this.contractFeedbackModel = contractFeedbackModel
                this.onlyDigitallySignature = Profile.getInstance().doesChildHasAccess(
                    selectedUserObjectModel.userObjectId,
                    ConfigUtils.CustomerFeatureType.CONTRACT_DIGITAL_SIGNATURE_ONLLY
                )
            }

        val fragment =
            GenericFormFragment.newInstance(placeholderModel)

        activityCallback.switchFragment(fragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        initViewModels()
        observeViewModels()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Refetches the list on every resume, so returning from a form screen reloads it.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getContractSigningItemList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
    }

    override fun setupToolbar() {

    }

    companion object {
        /**
         * Target of galtenix.GenericFormObserver: hands a list response to the fragment.
         */
        @JvmStatic
        fun onFormsResponse(fragment: ContractSigningFormListFragment, resource: RequestResponseResource<List<FormListItemModel>>?) = fragment.onFormsResponse(resource)


        /**
         * The only way to create the fragment with its user object set, which the view model
         * factory needs.
         */
        @JvmStatic
        fun newInstance(
            userObjectModel: UserObjectModel<*>,
        ): ContractSigningFormListFragment {
            val fragment = ContractSigningFormListFragment()
            fragment.init(userObjectModel)
            return fragment
        }

    }
}
