/*
 * Lists a child's medical result forms grouped by state, and lets the user open an existing form
 * or start a new one of a chosen type. onViewCreated sets up the toolbar, builds the list observer
 * and then the view model, which is given the child stored by setChild. List and type responses
 * come back through NorneRexObserver to the companion entry points, which forward to the private
 * handlers. The add button leads to requestNorneRexTypes and then onTypesResponse. That handler
 * opens the form directly or first asks for a type in a dialog. Every path ends in
 * navigationToForm, which needs setChild to have run, since it dereferences the stored child with
 * !!.
 */
package dk.velberel.bnet.area.nornerex

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.R
import dk.velberel.bnet.area.attendance.old.RightClickDispatcher
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.area.nornerex.viewmodel.NorneRexViewModel
import dk.velberel.bnet.models.FormListItemModelWrapper
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.translation.TranslationManager
import dk.velberel.bnet.views.CustomIconValueView
import dialogs.SignatureAndResultDialogListener
import nornerex.NorneRexObserver
import java.io.Serializable
import java.util.HashMap

class NorneRexListFragment: BaseGenericFormListFragment(), ChildConsumer {

    /**
     * Assigned in initViewModels; requestNorneRexTypes and navigation paths assume it is already
     * set.
     */
    private var mViewModel: NorneRexViewModel? = null
    /**
     * Replaced with a new observer on every add click.
     */
    private var mNorneRexTypesObserver: NorneRexObserver? = null
    private var mNorneRexListItemObserver: NorneRexObserver? = null
    private var mEmptyModelObserver: Observer<CustomEmptyListModel<*>>? = null
    /**
     * Set by setChild; it supplies the ChildObjectId for every form request and is passed to the
     * view model's init.
     */
    private var selectedUserObjectModel: UserObjectModel<*>? = null

    companion object {
        @JvmStatic
        fun newInstance(): NorneRexListFragment {
            return NorneRexListFragment()

        }

        /**
         * Targets of nornerex.NorneRexObserver: the result list and the result types responses.
         */
        @JvmStatic
        fun onResultsResponse(fragment: NorneRexListFragment, resource: RequestResponseResource<List<FormListItemModel>>?) = fragment.onResultsResponse(resource)

        @JvmStatic
        fun onTypesResponse(fragment: NorneRexListFragment, resource: RequestResponseResource<List<FormListItemModel>>?) = fragment.onTypesResponse(resource)

        /**
         * Target of attendance.old.RightClickDispatcher: the toolbar add button.
         */
        @JvmStatic
        fun onToolbarAddClicked(fragment: NorneRexListFragment) = fragment.onClick(null)

        /**
         * Target of dialogs.SignatureAndResultDialogListener: opens the form of the picked type.
         */
        @JvmStatic
        fun onListDialogItemClick(options: Array<String>, typeMap: HashMap<String, FormListItemModel>, fragment: NorneRexListFragment, dialog: DialogInterface, which: Int) {
            // The key is the label at the tapped index, so options must be the key array of this
            // same typeMap; a missing key makes the !! below throw.
            val formListModel = typeMap[options[which]]
            fragment.navigationToForm(formListModel!!.id, null)
        }

    }
    override fun setChild(child: Child) {
        selectedUserObjectModel = UserObjectModel(child)
    }

    override fun onClick(v: View?) {
        // A tapped list row opens that existing form: its id becomes FormId and the type is sent
        // as "0".
        if(v is CustomIconValueView) {
            val model = v.getContainerModel()
            if(model.getAssociatedDataModel() is FormListItemModel){
                val listObjectModel = model.getAssociatedDataModel() as FormListItemModel
                navigationToForm("0", listObjectModel.id)
            }
        }
        else {
            // Only a null view, as sent by onToolbarAddClicked, starts the new-form path; any
            // other non-row view is ignored.
            if(v == null) {
                //We clicked the add.
                requestNorneRexTypes()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        // Observers are built before initViewModels, which dereferences
        // mNorneRexListItemObserver with !!, so this order must stay.
        initObservers()
        initViewModels()
    }


    private fun requestNorneRexTypes() {
        // Observed with the view lifecycle owner, so responses stop when the view is destroyed.
        mNorneRexTypesObserver = NorneRexObserver(this, 1)
        val liveData = mViewModel!!.getNorneRexTypes()
        liveData.observe(viewLifecycleOwner, mNorneRexTypesObserver!!)
    }

    private fun onTypesResponse(resource: RequestResponseResource<List<FormListItemModel>>?) {
            // Progress is hidden first and shown again only for LOADING, so each success or error
            // leaves it off.
            activityCallback.setProgressVisibility(false)
            if(resource != null) {
                when(resource.status) {
                    RepoRequestStatusType.LOADING -> {
                        activityCallback.setProgressVisibility(true)
                    }
                    RepoRequestStatusType.SUCCESS -> {
                        val retListData = resource.data!!
                        // One type skips the dialog, e.g. a single type with id "5" opens form
                        // Type "5", FormId "0". An empty list does nothing.
                        if(retListData.size == 1) {
                            navigationToForm(retListData[0].id, null)
                        }
                        else if(retListData.size > 1) {
                            showChooseTypeDialog(retListData)
                        }
                    }
                    RepoRequestStatusType.ERROR -> {
                        AlertManager.showErrorCode(context, AlertManager.ErrorCode.MEDICAL_RESULT_TYPES_FAILED)
                    }
                }
            }
    }

    override fun normalResume() {

    }

    override fun setupToolbar() {
        // The dispatcher routes the ADD button to onToolbarAddClicked, per the companion's target
        // comment.
        mToolbar.registerRightButton(RightClickDispatcher(this, 2), MenuTopbar.MenuButtonType.ADD)
        mToolbar.setTitle(context.getString(R.string.menu_item_title_medical_results))
    }

    override fun initViewModels() {
        // Scoped to this fragment, so the same view model instance is returned across view
        // recreation while the fragment lives.
        mViewModel = ViewModelProviders.of(this).get(NorneRexViewModel::class.java)
        // Passes whatever setChild stored, which is null if setChild has not run yet.
        mViewModel!!.init(selectedUserObjectModel)
        val liveData = mViewModel!!.getNorneRexList()
        liveData.observe(viewLifecycleOwner, mNorneRexListItemObserver!!)
    }



    private fun initObservers() {
        mNorneRexListItemObserver = NorneRexObserver(this, 0)
    }

    private fun onResultsResponse(resource: RequestResponseResource<List<FormListItemModel>>?) {
            activityCallback.setProgressVisibility(false)
            if (resource != null) {
                when(resource.status) {
                    RepoRequestStatusType.LOADING -> {
                        activityCallback.setProgressVisibility(true)
                    }
                    RepoRequestStatusType.SUCCESS -> {
                        // CustomEmptyListModel(false) goes with a non-empty list and true with an
                        // empty or null one, so the empty view reflects the data.
                        if(!resource.data.isNullOrEmpty()){
                            //Group the items by ListObjectState and show the list.
                            resource.data?.also {
                                handleListItemsRecieved(it)
                            }
                            emptyListView.setModel(CustomEmptyListModel<Any>(false))
                        }
                        else {
                            emptyListView.setModel(CustomEmptyListModel<Any>(true))
                        }
                    }
                    RepoRequestStatusType.ERROR -> {
                        resetFormWithError()
                    }
                    // A null status is treated like ERROR; other statuses fall to the empty else
                    // branch and change nothing but the progress.
                    null -> {
                        resetFormWithError()
                    }
                    else -> {

                    }
                }
            } else {
                // null is unexpected result, reset with error
                resetFormWithError()

            }
    }

    /**
     * Groups items by the state in their metadata JSON and flattens the groups into one adapter
     * list, with a header wrapper (null model, flag true) before each group. LinkedHashMap keeps
     * states in first-seen order, e.g. Pending A, Approved B, Pending C gives [Pending header, A,
     * C, Approved header, B]. Items whose metadata is null are left out entirely.
     */
    private fun handleListItemsRecieved(result: List<FormListItemModel>) {
        val dataMap = LinkedHashMap<ListObjectState, ArrayList<FormListItemModelWrapper>>()
        result.forEach { model ->
            if(model.metadata != null) {
                // The metadata is JSON with a "State" field mapped to ListObjectState.
                // A missing or unrecognised "State" is parsed as null by Gson, so it falls back to Unknown.
                val parsed = Gson().fromJson(model.metadata, GenericListItemAdditionalData::class.java)
                val data = if (parsed?.state == null) GenericListItemAdditionalData(ListObjectState.Unknown) else parsed
                if(dataMap.containsKey(data.state)) {
                    val arrayList = dataMap[data.state]
                    arrayList?.also {
                        // Each item wrapper carries its group's translated label, the model and
                        // flag false.
                        arrayList.add(FormListItemModelWrapper(data.state.getTranslation(context), model, false))
                        dataMap[data.state] = arrayList
                    }

                }
                else {
                    val arrayList = arrayListOf<FormListItemModelWrapper>()
                    arrayList.add(FormListItemModelWrapper(data.state.getTranslation(context), model, false))
                    dataMap[data.state] = arrayList
                }

            }
        }
        val adapterModels = arrayListOf<FormListItemModelWrapper>()
        dataMap.keys.forEach { it ->
            adapterModels.add(FormListItemModelWrapper(it.getTranslation(context), null, true))
            dataMap[it]?.forEach {
                adapterModels.add(it)
            }
        }
        // Replaces the adapter contents with the flattened header and item list.
        initAdapterWithHeaders(adapterModels)

    }

    /**
     * Builds the type picker. Each type is keyed by its translated display name, or by the raw
     * name when no string resource matches. Option order follows HashMap key order, not the order
     * of types. Two types with the same label collapse to the later one.
     */
    fun showChooseTypeDialog(types: List<FormListItemModel>) {
        val title: CharSequence = getString(R.string.generic_form_medical_result_choose_type_title)
        val typeMap = hashMapOf<String, FormListItemModel>()
        types.forEach {
            val id = TranslationManager.getStringResourceByName(it.displayName, context) ?: it.displayName
            typeMap[id] = it
        }
        val options = typeMap.keys.toTypedArray()
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Choose item")
        // Tapping an option reaches onListDialogItemClick with this same options array and map, so
        // the tapped index maps back to its type.
        builder.setItems(options as Array<CharSequence>, SignatureAndResultDialogListener(options, typeMap, this, 2))
        val alert = builder.create()
        alert.show()
    }

    /**
     * Parsed from an item's metadata; the JSON key is "State".
     */
    data class GenericListItemAdditionalData (
            @SerializedName("State") val state: ListObjectState
    ): Serializable

    enum class ListObjectState {
        Sent,
        Pending,
        Approved,
        Rejected,
        Unknown;

        /**
         * Sent and Unknown share the unknown-state string, since only Pending, Approved and
         * Rejected have their own resources.
         */
        fun getTranslation(context: Context): String {
            val id = when(this) {
                Pending -> context.resources.getString(R.string.generic_form_medical_result_list_state_pending)
                Approved -> context.resources.getString(R.string.generic_form_medical_result_list_state_approved)
                Rejected -> context.resources.getString(R.string.generic_form_medical_result_list_state_rejected)
                else -> context.resources.getString(R.string.generic_form_medical_result_list_state_unkown)
            }
            return id
        }
    }

    private fun init(userObjectModel: UserObjectModel<*>) {
        selectedUserObjectModel = userObjectModel

    }

    /**
     * Builds the request parameters and opens GenericFormFragment, which loads from
     * GET_MEDICAL_RESULT_FORM and sends multipart to SEND_MEDICAL_RESULT_FORM_ITEM_MULTI_PART. A
     * new form passes its type with formId null, giving FormId "0". An existing one passes Type
     * "0" and its id, e.g. FormId "12".
     */
    fun navigationToForm(resultType: String, formId: String?) {
        val params: HashMap<UrlHandler.FormatTypes, String> = hashMapOf()
        params[UrlHandler.FormatTypes.ChildObjectId] = selectedUserObjectModel!!.getUserObjectId().toString()
        params[UrlHandler.FormatTypes.Type] = resultType
        val getPath = UrlHandler.RequestPath.GET_MEDICAL_RESULT_FORM
        if(formId != null) {
            params[UrlHandler.FormatTypes.FormId] = formId
        }
        else {
            params[UrlHandler.FormatTypes.FormId] = "0"
        }

        // The media source is passed as the enum constant's name string, MedicalResults.
        val norneRexGenericFormModel = GenericFormFragment().Model(getPath, UrlHandler.RequestPath.SEND_MEDICAL_RESULT_FORM_ITEM_MULTI_PART, null, params, MediaSource.MedicalResults.name, null, true, null)
        val norneRexFormFragment = GenericFormFragment.newInstance(norneRexGenericFormModel)
        // The activity callback performs the actual fragment switch.
        activityCallback.switchFragment(norneRexFormFragment)
    }


}
