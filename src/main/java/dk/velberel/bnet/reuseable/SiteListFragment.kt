/*
 * An abstract fragment that shows institutions in a vertical list, each row with the name and its
 * initials, and passes a tapped row's institution to the subclass through onSiteItemClick.
 * getRealView inflates the layout, then initViews and then initAdapter. That order matters because
 * the adapter is attached to mRecycleView, which initViews assigns. The list is either the sites
 * given to setSitesToBePicked or, if none were given, all unique sorted sites of the current
 * profile.
 */
package dk.velberel.bnet.reuseable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.adapters.UserItemHolder
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.fragments.settings.listeners.OnSiteItemClickListener
import dk.velberel.bnet.models.profile.Institution
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.GeneralUtils

abstract class SiteListFragment: BaseFragment(), OnSiteItemClickListener {
    /**
     * Assigned in initViews. Reading this or mTopBar before getRealView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRecycleView: RecyclerView
    lateinit var mTopBar: MenuTopbar
    /**
     * Null means no explicit selection was made, so initAdapter falls back to the profile's sites.
     */
    private var sitesToPresent: List<Institution>? = null
    private lateinit var mMainView: View


    private fun initAdapter() {
        // Without explicitly set sites, all unique sites of the profile are shown
        val institutions = if(sitesToPresent == null)
            Profile.getInstance().allUniqueSitesSorted
        else
            sitesToPresent!!

        // The adapter takes the list as it is when the view is created, so calling
        // setSitesToBePicked afterwards does not change the rows shown.
        mRecycleView.adapter = object : GenericAdapter<Institution>(context, institutions) {
            override fun setViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
                val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.user_selection_item, viewGroup, false)
                return UserItemHolder(v)
            }

            override fun onBindData(holder: RecyclerView.ViewHolder, item: Institution, position: Int) {
                val itemHolder = holder as UserItemHolder
                itemHolder.displayName.text = item.name
                // The listener is set again on every bind, so a recycled row reports the item it
                // currently shows.
                itemHolder.mainView.setOnClickListener {
                    onSiteItemClick(item)}
                itemHolder.profilePicture.setInitials(GeneralUtils.getInitials(item.name))
            }
        }
    }

    private fun initViews() {
        mTopBar = mMainView.findViewById(R.id.topbar_fragment_child_list)
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_child_list)
        val layoutManager = LinearLayoutManager(context)
        mRecycleView.layoutManager = layoutManager
    }

    override fun normalResume() {

    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws NullPointerException if the inflater is null.
        mMainView = inflater!!.inflate(R.layout.fragment_child_list, container, false)
        initViews()
        initAdapter()

        return mMainView
    }

    /**
     * Gives the single site only when exactly one was set. For example, a list of one site returns
     * it, while no list (null?.size is not 1), an empty list or two sites return null.
     */
    open fun getSiteIfOnlyOne(): Institution? {
        return if(sitesToPresent?.size == 1)
            sitesToPresent!![0]
        else
            null
    }
    fun setSitesToBePicked(sites: List<Institution>) {
        sitesToPresent = sites
    }

    /**
     * Redeclared as abstract so each concrete subclass has to decide what a tapped site does.
     */
    override abstract fun onSiteItemClick(institution: Institution)

}
