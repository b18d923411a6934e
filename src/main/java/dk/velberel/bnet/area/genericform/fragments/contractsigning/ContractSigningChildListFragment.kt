/*
 * Opens the child picker with only the children that have contract signing, sorted by name, and
 * moves on to that child's contract list when one is tapped.
 */
package dk.velberel.bnet.area.genericform.fragments.contractsigning

import android.os.Bundle
import android.view.View

import dk.velberel.bnet.R
import dk.velberel.bnet.fragments.ChildListFragment
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.utils.ConfigUtils

/**
 * Lists the children with contract signing; a tap opens that child's contracts.
 */
class ContractSigningChildListFragment : ChildListFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ContractSigningChildListFragment {
            val fragment = ContractSigningChildListFragment()
            val children = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.contract_signing)
            // Sorting by name gives a fixed order that does not depend on how the profile holds
            // the children.
            fragment.setChildrenToBePicked(children.sortedBy { it.name })
            return fragment
        }
    }

    override fun onUserItemClick(item: UserObjectModel<*>) {
        // The tapped child's model is passed on, so the next screen loads that child's contracts.
        activityCallback.switchFragment(ContractSigningFormListFragment.newInstance(item))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set after the base class has built the view, since mTopBar is only usable
        // from then on.
        mTopBar.setTitle(getString(R.string.contract_signing_child_list_title))
    }
}
