/*
 * Shows a fragment that lists user invitations grouped under state headers, lets a swipe on a row
 * delete that invitation, and opens forms for new or existing invitations. onViewCreated sets up
 * the toolbar, the observers, the view model and the swipe handling, in that order. The list,
 * types and delete requests are LiveData from CreateUserViewModel, observed through
 * CreatedUserObserver instances built with this fragment and an integer. The companion's static
 * entry points pass results on to the private handlers. setChild must run before the view is
 * created for the chosen child to reach the view model.
 */
package dk.velberel.bnet.area.createuserinvitation

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import dialogs.CreatedUserObserver
import dialogs.SignatureAndResultDialogListener
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.attendance.old.RightClickDispatcher
import dk.velberel.bnet.area.createuserinvitation.viewmodel.CreateUserViewModel
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.models.FormListItemModelWrapper
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.translation.TranslationManager
import dk.velberel.bnet.views.CustomIconValueView
import java.io.Serializable
import unnamed.SwipeHelper

class CreatedUserListFragment : BaseGenericFormListFragment(), ChildConsumer{
    private var mTypesObserver: CreatedUserObserver? = null
    private var mListItemObserver: CreatedUserObserver? = null
    private var mViewModel : CreateUserViewModel? = null
    private var mDeleteObserver : CreatedUserObserver? = null
    /**
     * Set by setChild or init and handed to the view model's init in initViewModels; stays null if
     * neither ran before the view was created.
     */
    private var selectedUserObjectModel : UserObjectModel<*>? = null
    private var mEmptyModelObserver : Observer<CustomEmptyListModel<*>>? = null

    companion object {
        @JvmStatic
        fun newInstance(): CreatedUserListFragment {
            return CreatedUserListFragment()
        }

        // Entry points of the dispatchers registered in place of inline lambdas.
        @JvmStatic
        fun onUsersResponse(fragment: CreatedUserListFragment, resource: RequestResponseResource<List<FormListItemModel>>?) {
            fragment.handleUsersResponse(resource)
        }

        /**
         * Hands the resource to handleTypesResponse, so a single type opens its form and several
         * open the chooser dialog.
         */
        @JvmStatic
        fun onResendResponse(fragment: CreatedUserListFragment, resource: RequestResponseResource<List<FormListItemModel>>?) {
            fragment.handleTypesResponse(resource)
        }

        @JvmStatic
        fun onDeleteResponse(fragment: CreatedUserListFragment, resource: RequestResponseResource<String>) {
            fragment.handleDeleteResponse(resource)
        }

        @JvmStatic
        fun onToolbarAddClicked(fragment: CreatedUserListFragment) {
            // A null view is how onClick tells the add request apart from a row tap, so this leads
            // to requestTypes.
            fragment.onClick(null)
        }

        @JvmStatic
        fun onListDialogItemClick(itemsArray: Array<String?>, typeItems: HashMap<String?, FormListItemModel?>,
                                  fragment: CreatedUserListFragment, dialog: DialogInterface, which: Int) {
            // which indexes the same label array the dialog showed, and each label is a key of
            // typeItems, so the lookup finds the model whose id is used as the new form's type.
            fragment.navigationToForm(typeItems[itemsArray[which]]!!.id, null)
        }
    }

    enum class ListObjectState{
        Sent,
        Pending,
        Approved,
        Rejected,
        Unknown;

        //helper method to retrieve state in correct language
        fun getTranslation(context: Context): String {
            // Sent and Unknown have no case of their own and both fall to the unknown text.
            return when(this){
                Pending -> context.resources.getString(R.string.generic_form_create_user_list_state_pending)
                Approved -> context.resources.getString(R.string.generic_form_create_user_list_state_approved)
                Rejected -> context.resources.getString(R.string.generic_form_create_user_list_state_rejected)
                else -> context.resources.getString(R.string.generic_form_create_user_list_state_unkown)
            }
        }
    }

    //data holder used for parsing item metadata into state key and user id
    data class GenericListItemAdditionalData(@SerializedName("State") val state: ListObjectState,
                                             @SerializedName("UserId")val userId : String): Serializable

    /**
     * Only stores the model; it takes effect when initViewModels passes it to the view model.
     */
    private fun init(userObjectModel: UserObjectModel<*>?){
        selectedUserObjectModel = userObjectModel
    }

    /**
     * Builds the swipe underlay button for one row; the click re-reads the adapter at that
     * position, skips headers and deletes by the userId found in the row's metadata JSON.
     */
    private fun deleteButton(position: Int): SwipeHelper.UnderlayButton {
        val deleteClickListener = SwipeHelper.UnderlayButtonClickListener {
            val adapter = mRecycleView.adapter
            // The header check is repeated here because the click runs later than the button was
            // built.
            if ((adapter is GenericAdapter<*>) && !(adapter.getItem(position) as FormListItemModelWrapper).isHeader()){
                val wrapper = adapter.getItem(position) as FormListItemModelWrapper
                val metaData = Gson().fromJson(wrapper.item?.metadata, GenericListItemAdditionalData::class.java)
                requestDeleteUser(metaData.userId)
            }
        }

        return SwipeHelper.UnderlayButton(
                context,
                "Delete",
                14.0f,
                android.R.color.holo_red_light,
                null,
                deleteClickListener
        )
    }

    /**
     * Nothing is refreshed on resume; the list arrives through the LiveData observed in
     * initViewModels.
     */
    override fun normalResume() {

    }
    override fun setupToolbar() {
        mToolbar.registerRightButton(RightClickDispatcher(this, 1), MenuTopbar.MenuButtonType.ADD)
        mToolbar.setTitle(context.getString(R.string.menu_item_title_create_user_invitation))

    }

    /**
     * Must run before initViewModels, which dereferences mListItemObserver with !!.
     */
    private fun initObservers() {
        mListItemObserver = CreatedUserObserver(this, 0)
    }

    private fun handleUsersResponse(resource: RequestResponseResource<List<FormListItemModel>>?) {
        // Progress is hidden first, and the LOADING branch turns it back on.
        activityCallback.setProgressVisibility(false)
        when (resource?.status) {
            RepoRequestStatusType.SUCCESS -> {
                // A successful but null or empty list only shows the empty view; the grouped list
                // is built only from non-empty data.
                if (resource.data != null && resource.data.isNotEmpty()) {
                    handleListItemsRecieved(resource.data)
                    emptyListView.setModel(CustomEmptyListModel<Any>(false))
                } else {
                    emptyListView.setModel(CustomEmptyListModel<Any>(true))
                }
            }
            // resource?.status is null when resource itself is null, so a missing resource is
            // treated like an error.
            RepoRequestStatusType.ERROR, null -> resetFormWithError()
            RepoRequestStatusType.LOADING -> activityCallback.setProgressVisibility(true)
            else -> {}
        }
    }

    private fun requestDeleteUser(userId: String?) {
        // A new observer is made for each delete request.
        mDeleteObserver = CreatedUserObserver(this, 2)
        mViewModel!!.deleteUserInvitation(userId).observe(viewLifecycleOwner, mDeleteObserver!!)
    }

    private fun handleDeleteResponse(resource: RequestResponseResource<String>) {
        activityCallback.setProgressVisibility(false)
        // reload the list once the invitation has been deleted
        if (resource.data == "true") {
            mViewModel!!.list.observe(viewLifecycleOwner, mListItemObserver!!)
        }
    }


    private fun requestTypes() {
        // A new observer is made for each types request, which is started from the toolbar's add
        // action.
        mTypesObserver = CreatedUserObserver(this, 1)
        mViewModel!!.getTypes().observe(viewLifecycleOwner, mTypesObserver!!)

    }

    private fun handleTypesResponse(resource: RequestResponseResource<List<FormListItemModel>>?) {
        activityCallback.setProgressVisibility(false)
        // A null resource is ignored, leaving only the progress indicator hidden.
        if (resource != null) {
            when (resource.status) {
                RepoRequestStatusType.SUCCESS -> {
                    // a single type opens its form directly, several let the user choose
                    if (resource.data!!.size == 1) {
                        navigationToForm(resource.data[0].id, null)
                    } else if (resource.data.size > 1) {
                        showChooseTypeDialog(resource.data)
                    }
                }
                // A failed types request shows an alert with this error code.
                RepoRequestStatusType.ERROR -> AlertManager.showErrorCode(context, AlertManager.ErrorCode.MEDICAL_RESULT_TYPES_FAILED)
                RepoRequestStatusType.LOADING -> activityCallback.setProgressVisibility(true)
                else -> {}
            }
        }
    }

    override fun initViewModels() {
        // ViewModelProviders.of(this) scopes the view model to this fragment.
        mViewModel = ViewModelProviders.of(this).get(CreateUserViewModel::class.java)
        mViewModel!!.init(selectedUserObjectModel)

        // Starts the first list load.
        mViewModel!!.list.observe(viewLifecycleOwner, mListItemObserver!!)
    }

    fun navigationToForm(resultType: String, formId: String?){
        var requestPath : UrlHandler.RequestPath? = null
        val typeResultMap = HashMap<UrlHandler.FormatTypes, String>()
        // A null formId opens a new form of type resultType; otherwise the existing form formId is
        // opened and resultType is ignored. For example, onClick passes "0" with a row's id,
        // taking the open path, while the type chooser passes a type id with null.
        if (formId == null) {
            requestPath = UrlHandler.RequestPath.GET_CREATE_USER_FORM
            typeResultMap[UrlHandler.FormatTypes.Type] = resultType
        }else{
            requestPath = UrlHandler.RequestPath.GET_CREATE_USER_FORM_OPEN
            typeResultMap[UrlHandler.FormatTypes.FormId] = formId
        }
        activityCallback.switchFragment(
                GenericFormFragment.newInstance(
                        GenericFormFragment().Model(
                        requestPath,
                        UrlHandler.RequestPath.SEND_CREATE_USER_FORM_ITEM_MULTI_PART,
                        null,
                    typeResultMap,
                    MediaSource.Unknown.name, null, true, null
            )))
    }

    /**
     * Row views carry their model; the toolbar add action passes null.
     */
    override fun onClick(v: View?) {
        if (v is CustomIconValueView) {
            if (v.containerModel.associatedDataModel is FormListItemModel) {
                val model: FormListItemModel = v.containerModel.associatedDataModel as FormListItemModel
                navigationToForm("0", model.id)
            }
            // A row tap returns here even when its model is not a FormListItemModel, so it never
            // reaches the null check.
            return
        }

        if(v == null){
            requestTypes()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: initViewModels needs the observer from initObservers, and setupSwipe
        // needs mRecycleView from the base fragment.
        setupToolbar()
        initObservers()
        initViewModels()
        setupSwipe()
    }

    private fun handleListItemsRecieved(_data: List<FormListItemModel>) {
        // LinkedHashMap keeps states in the order they first appear in the data, so the headers
        // follow the server order.
        var orderedDataMap = LinkedHashMap<ListObjectState, ArrayList<FormListItemModelWrapper>>()

        for (item in _data){


            // Items without metadata are left out of the list entirely.
            if (item.metadata != null){
                val gsonData = Gson().fromJson(item.metadata, GenericListItemAdditionalData::class.java)
                // A missing or unrecognised "State" is parsed as null by Gson, so it falls back to Unknown.
                val state = gsonData?.state ?: ListObjectState.Unknown

                if (orderedDataMap.containsKey(state)){
                    val list = orderedDataMap.get(state)
                    // Each row carries its state's translated label and the flag false.
                    list?.add(FormListItemModelWrapper(state.getTranslation(context), item, false))
                    list?.let { orderedDataMap.put(state, it)}
                }else{
                    var list = ArrayList<FormListItemModelWrapper>()
                    list.add(FormListItemModelWrapper(state.getTranslation(context), item, false))
                    orderedDataMap[state] = list
                }
            }

        }

        var listItem = ArrayList<FormListItemModelWrapper>()

        // The map is flattened to one header row per state followed by that state's items, e.g.
        // data Pending P1, Approved A2, Pending P3 becomes Pending header, P1, P3, Approved
        // header, A2.
        for (item in orderedDataMap.keys){
            // A header row has the translated label, no item and the flag set to true.
            listItem.add(FormListItemModelWrapper(item.getTranslation(context), null, true))

            val list = orderedDataMap[item]
            if (list != null){
                for(subItem in list){
                    listItem.add(subItem)
                }
            }
        }

        initAdapterWithHeaders(listItem)
    }

    fun showChooseTypeDialog(list: List<FormListItemModel>) {
        val title = this.getString(R.string.generic_form_create_user_type_title)
        // Keyed by translated name, so two types whose names translate to the same text collapse
        // into one entry, and the last one wins.
        val typeItems = HashMap<String?, FormListItemModel?>()
        for (r in list) {
            val translationName = TranslationManager.getStringResourceByName(r.displayName, this.context)
            typeItems[translationName] = r
        }
        // The dialog's order follows the HashMap keys, not the order of the list.
        val itemsArray = typeItems.keys.toTypedArray()
        val builder = AlertDialog.Builder(this.context)
        builder.setTitle(title)
        // The listener gets the same array and map, so the clicked index can be turned back into a
        // model.
        builder.setItems(itemsArray, SignatureAndResultDialogListener(itemsArray, typeItems, this, 0))
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    private fun setupSwipe() {
        var swipeHelper =
                object : SwipeHelper(mRecycleView) {
            // Header rows get no buttons, so only invitation rows offer the delete action.
            override fun instantiateUnderlayButton(position: Int): List<UnderlayButton> {
                val adapter = mRecycleView.adapter
                if ((adapter is GenericAdapter<*>)
                        && (!(adapter.getItem(position) as FormListItemModelWrapper).isHeader()))
                    return listOf(deleteButton(position))


                return emptyList()
            }
        }

        // SwipeHelper is used as the ItemTouchHelper callback, so attaching it turns on swiping
        // for mRecycleView.
        val itemTouchHelper = ItemTouchHelper(swipeHelper)
        itemTouchHelper.attachToRecyclerView(mRecycleView)
    }

    override fun setChild(child: Child) {
        // Wraps the child so initViewModels can pass it to the view model.
        selectedUserObjectModel = UserObjectModel(child)
    }

}
