/*
 * Shows a list of children in a recycler view and leaves what a tap does to subclasses through
 * onUserItemClick. When the view is created, getRealView inflates the layout, finds the top bar
 * and list, then builds the adapter. The adapter uses the children set by setChildrenToBePicked
 * or, when none were set, the profile's child list. Each child becomes a UserObjectModel, and
 * subclasses can change that list by overriding getChildList.
 */
package dk.velberel.bnet.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.adapters.UserItemHolder
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.GeneralUtils

abstract class ChildListFragment : BaseFragment(), OnUserItemClickListener {
    private lateinit var mMainView: View
    /**
     * Assigned in initViews, so reading it before getRealView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTopBar: MenuTopbar
    lateinit var mRecycleView: RecyclerView
    /**
     * Null until setChildrenToBePicked is called, and it must be set before the view is created
     * for initAdapter to use it.
     */
    private var childrenToPresent: List<Child>? = null

    abstract override fun onUserItemClick(item: UserObjectModel<*>)

    private fun initViews() {
        mTopBar = mMainView.findViewById(R.id.topbar_fragment_child_list)
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_child_list)
        val layoutManager = LinearLayoutManager(context)
        mRecycleView.layoutManager = layoutManager
    }

    /**
     * Copies the id, display name and image url of each child in order. The institution id is set
     * only when the child has an institution, so children without one keep the model's default.
     */
    private fun parseToUserObjectModel(children: List<Child>): List<UserObjectModel<*>> {
        val temp = ArrayList<UserObjectModel<*>>()
        for (child in children) {
            val childModel = UserObjectModel<Child>(child.id, child.displayName, child.profileImageUrl)
            val institution = child.institution
            if (institution != null) {
                childModel.setInstitutionObjectId(
                    institution.InstitutionId
                )
            }
            temp.add(childModel)
        }
        return temp
    }

    /**
     * Non-null only when exactly one child was given through setChildrenToBePicked. Two children,
     * an empty list or no call at all give null, even if the profile itself has a single child.
     */
    open val childIfOnlyOne: Child?
        get() {
            val temp = childrenToPresent
            return if (temp != null && temp.size == 1) temp[0] else null
        }

    /**
     * Open so subclasses can change or filter the entries, and the result, null included, goes
     * unchanged to the adapter.
     */
    open fun getChildList(children: List<Child>): List<UserObjectModel<*>>? {
        return parseToUserObjectModel(children)
    }

    private fun initAdapter() {
        val list = getChildList(
            childrenToPresent ?: Profile.getInstance().childList
        )
        val adapter: GenericAdapter<UserObjectModel<*>> =
            object : GenericAdapter<UserObjectModel<*>>(
                context,
                list
            ) {
                public override fun setViewHolder(
                    viewGroup: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder? {
                    val view: View = LayoutInflater.from(
                        viewGroup.context
                    ).inflate(R.layout.user_selection_item, viewGroup, false)
                    return UserItemHolder(view)
                }

                public override fun onBindData(
                    holder: RecyclerView.ViewHolder,
                    item: UserObjectModel<*>,
                    position: Int
                ) {
                    val userHolder = holder as UserItemHolder
                    userHolder.displayName.text = item.name
                    // A tap anywhere on the row calls the subclass's onUserItemClick with that
                    // row's model.
                    userHolder.mainView.setOnClickListener { v: View? -> onUserItemClick(item) }
                    // Initials from the name are set first, then the image url is loaded through
                    // the shared Volley image loader.
                    userHolder.profilePicture.setInitials(
                        GeneralUtils.getInitials(item.name)
                    )
                    userHolder.profilePicture.setImageUrl(
                        item.profileImageUrl,
                        VolleySingleton.getInstance().imageLoader
                    )
                }
            }
        mRecycleView.adapter = adapter
    }

    override fun getRealView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Order matters: mMainView must be set before initViews looks up views in it, and
        // initAdapter needs the mRecycleView that initViews assigns.
        mMainView = inflater!!.inflate(R.layout.fragment_child_list, container, false)
        initViews()
        initAdapter()
        return mMainView
    }

    override fun normalResume() {}
    fun setChildrenToBePicked(children: List<Child>) {
        childrenToPresent = children
    }
}
