/*
 * Base fragment for a list screen made of a toolbar, a RecyclerView and an empty-list view, which
 * shows form items as icon-and-text rows. getRealView inflates the layout and calls initViews, and
 * the lateinit views it sets must exist before either adapter method or resetFormWithError runs.
 * Subclasses supply initViewModels and setupToolbar, then call initAdapter for a flat list or
 * initAdapterWithHeaders for a list that mixes header rows with item rows. Item rows, but not
 * header rows, use the fragment itself as their click listener. Status icons are Base64 string
 * resources chosen by getEncodedString and decoded into bitmaps.
 */
package dk.velberel.bnet.area.genericform.fragments

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.adapters.GenericViewHolder
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel
import dk.velberel.bnet.area.genericform.views.models.CustomHeaderModel
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.imagemanipulation.BitmapHelper
import dk.velberel.bnet.models.FormListItemModelWrapper
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.views.CustomEmptyListView
import dk.velberel.bnet.views.CustomHeaderView
import dk.velberel.bnet.views.CustomIconValueView

import java.util.ArrayList

abstract class BaseGenericFormListFragment : BaseFragment(), View.OnClickListener {

    lateinit var mToolbar:MenuTopbar
    lateinit var mRecycleView: RecyclerView

    private lateinit var mLayoutContainer: RelativeLayout
    private lateinit var mMainView: View
    /**
     * Created in code rather than taken from the layout, and added to the container in initViews;
     * resetFormWithError later replaces its model.
     */
    lateinit var emptyListView: CustomEmptyListView

    /**
     * View types that getItemViewType returns and setViewHolder checks in the header-aware
     * adapter.
     */
    companion object {
        const val ROW_HEADER = 0
        const val ROW_ITEM = 1
    }

    abstract fun initViewModels()

    abstract fun setupToolbar()

    private fun initViews() {
        mToolbar = mMainView.findViewById(R.id.form_scrollview)
        // The empty view starts with a model built from false; resetFormWithError swaps in one
        // built from true.
        emptyListView = CustomEmptyListView(getContext(), CustomEmptyListModel<Any>(false))
        mLayoutContainer = mMainView.findViewById(R.id.relativelayout_fragment_voucher)
        mLayoutContainer.addView(emptyListView)
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_generic_fragment)
        // A LinearLayoutManager without arguments lays rows out in one vertical column.
        val layoutManager = LinearLayoutManager(context)
        mRecycleView.layoutManager = layoutManager

    }

    /**
     * Maps a status key to the Base64 icon text in string resources. Any other key, null-free but
     * unknown, yields an empty string, which both adapters pass on to BitmapHelper unchanged.
     */
    open fun getEncodedString(statusIconKey: String): String? {
        return when (statusIconKey) {
            "icon_voucher_approved" -> getString(R.string.icon_voucher_approved)
            "icon_voucher_pending" -> getString(R.string.icon_voucher_pending)
            "icon_contract_documentation_pending" -> getString(R.string.icon_contract_documentation_pending)
            "icon_voucher_rejected" -> getString(R.string.icon_voucher_rejected)
            else -> ""
        }
    }

    override fun normalResume() {
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws if no inflater is given; attachToRoot is false because the fragment
        // framework attaches the returned view.
        mMainView = inflater!!.inflate(R.layout.fragment_generic_form_list, container, false)
        initViews()
        return mMainView
    }

    open fun initAdapter(items: List<FormListItemModel>) {
        val mAdapter: GenericAdapter<FormListItemModel> = object : GenericAdapter<FormListItemModel>(context, items) {
            // RecyclerView reuses these holders, so onBindData builds a fresh model on every bind
            // instead of keeping per-view state.
            override fun setViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
                val iconValueView = CustomIconValueView(context)
                iconValueView.setOnClickListener(this@BaseGenericFormListFragment)
                return GenericViewHolder(iconValueView)
            }

            override fun onBindData(holder: RecyclerView.ViewHolder, item: FormListItemModel, position: Int) {
                val holder1 = holder as GenericViewHolder
                val view = holder1.mainView as CustomIconValueView
                val model = CustomGenericIconValueModel<Any>(item.displayName)
                model.setAssociatedDataModel(item)
                // Prefer a bundled drawable; otherwise decode the status icon from its Base64 string
                model.bitmap =
                        if (item.drawableIconID != null) context.resources.let { BitmapFactory.decodeResource(it, item.drawableIconID.toInt()) }
                        else BitmapHelper.getBitmapFromBase64String(getEncodedString(item.statusIconKey))
                view.setContainerModel(model)
            }
        }
        // Each call replaces any adapter set before, including one from initAdapterWithHeaders.
        mRecycleView.adapter = mAdapter
    }

    open fun initAdapterWithHeaders(items: ArrayList<FormListItemModelWrapper>) {
        val mAdapter: GenericAdapter<FormListItemModelWrapper> = object : GenericAdapter<FormListItemModelWrapper>(context, items) {
            override fun setViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
                // A header row gets a CustomHeaderView with no click listener, so headers cannot
                // be tapped.
                if (viewType == ROW_HEADER) {
                    val customView = CustomHeaderView(context)
                    return GenericViewHolder(customView)
                } else {
                    val iconValueView = CustomIconValueView(context)
                    iconValueView.setOnClickListener(this@BaseGenericFormListFragment)
                    return GenericViewHolder(iconValueView)
                }
            }

            override fun onBindData(holder: RecyclerView.ViewHolder?, itemWrapper: FormListItemModelWrapper, position: Int) {
                // The branch is chosen by whether item is null, while the view type comes from
                // isHeader; a wrapper must have a null item exactly when isHeader is true, or the
                // cast below throws ClassCastException.
                if (itemWrapper.item != null) {
                    val holder1 = holder as GenericViewHolder
                    val view = holder1.mainView as CustomIconValueView
                    val model = CustomGenericIconValueModel<Any>(itemWrapper.item!!.displayName)
                    model.setAssociatedDataModel(itemWrapper.item)
                    // Unlike initAdapter, this ignores drawableIconID and always decodes the icon
                    // from the status key.
                    model.bitmap = BitmapHelper.getBitmapFromBase64String(getEncodedString(itemWrapper.item!!.statusIconKey))
                    view.setContainerModel(model)
                } else {
                    val holder1 = holder as GenericViewHolder
                    val view = holder1.mainView as CustomHeaderView
                    val model = CustomHeaderModel<Any>(itemWrapper.stateString)
                    model.setAssociatedDataModel(itemWrapper)
                    view.setContainerModel(model)
                }
            }

            override fun getItemViewType(position: Int): Int {
                // Positions index items directly, so each header takes its own position: for
                // [header, item A, item B] the types are 0, 1, 1.
                val item = items[position]
                return if (item.isHeader) {
                    ROW_HEADER
                } else {
                    ROW_ITEM
                }
            }
        }
        mRecycleView.adapter = mAdapter
    }

    /**
     * Puts the empty view into its second state and shows a short toast; the current adapter and
     * its rows are left as they are.
     */
    fun resetFormWithError() {
        emptyListView.setModel(CustomEmptyListModel<Any>(true))
        Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show()
    }
}
