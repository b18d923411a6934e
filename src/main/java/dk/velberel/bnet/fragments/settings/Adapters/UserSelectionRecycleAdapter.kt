/*
 * Shows a list of users, each row with a name label, initials and a network profile picture, and
 * passes a tapped row's item to the supplied click listener. onCreateViewHolder inflates a row
 * into a UserItemHolder, and onBindViewHolder fills it from the item at that position.
 * updateAdapterData swaps in a whole new list and redraws every row.
 */
package dk.velberel.bnet.fragments.settings.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.velberel.bnet.api.VolleySingleton

import dk.velberel.bnet.R
import dk.velberel.bnet.api.image.RoundedNetworkImageView
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.usermanagement.RoleUserModel
import dk.velberel.bnet.utils.GeneralUtils

class UserSelectionRecycleAdapter(
        private var mUserItems: List<UserObjectModel<RoleUserModel>>,
        private val mUserItemClickListener: OnUserItemClickListener,
        private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val mainView = LayoutInflater.from(viewGroup.context).inflate(R.layout.user_selection_item, viewGroup, false)
        return UserItemHolder(mainView)

    }

    /**
     * The cast holds because onCreateViewHolder only creates UserItemHolder instances, and
     * RecyclerView keeps i below getItemCount.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val userWrapperItem = mUserItems[i]
        (viewHolder as UserItemHolder).bind(userWrapperItem)
    }

    override fun getItemCount(): Int {
        return mUserItems.size
    }

    /**
     * Keeps the given list reference itself, and notifyDataSetChanged rebinds every visible row
     * because no per-item change is reported.
     */
    fun updateAdapterData(itemList: List<UserObjectModel<RoleUserModel>>) {
        mUserItems = itemList
        notifyDataSetChanged()
    }

    inner class UserItemHolder(private val mainView: View) : RecyclerView.ViewHolder(mainView) {
        private val username: TextView = mainView.findViewById(R.id.textview_user_selection_display_name)
        private val profilePicture: RoundedNetworkImageView =
                mainView.findViewById(R.id.imageview_user_selection_profile_picture)

        private fun handleItemClick(item: UserObjectModel<RoleUserModel>, view: View) {
            mUserItemClickListener.onUserItemClick(item)
        }

        /**
         * The click listener is replaced on each bind, so a recycled row reports the item now
         * bound to it rather than the one it showed before; the initials come from the same name
         * as the label.
         */
        internal fun bind(item: UserObjectModel<RoleUserModel>) {

            username.text = item.name
            mainView.setOnClickListener { view -> handleItemClick(item, view) }
            profilePicture.setInitials(GeneralUtils.getInitials(item.name))
            profilePicture.setImageUrl(item.profileImageUrl, VolleySingleton.getInstance().imageLoader)
        }
    }


}
