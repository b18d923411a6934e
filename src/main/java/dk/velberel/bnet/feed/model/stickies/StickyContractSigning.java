/*
 * Feed sticky saying that a contract needs signing. The title and the details are fixed string
 * resources. Tapping checks the child's contract_signing feature access: with access it opens the
 * contract form list for that child, wrapped in a UserObjectModel; without it, it shows the
 * no-access alert and returns null.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningFormListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;

public class StickyContractSigning extends StickyFeedItem {
    @SerializedName("ChildDisplayName")
    public String childDisplayName;

    @Override
    public String getStickyString(Context context) {
        final String displayString = context.getString(R.string.feed_stickie_contract_needs_signing_title);
        final String childDisplayName = Profile.getInstance().getChildById(ChildId).displayName;

        return displayString;
    }

    @Override
    public void loadImageResource(NetworkImageView feedTypeImageView, Context context) {
        int drawableId = R.drawable.nav_contract_signing;

        feedTypeImageView.setDefaultImageResId(drawableId);
    }

    @Override
    public Fragment getFragment(Context context) {
        // Access is checked per child, and the child is looked up only once the check passes.
        if (Profile.getInstance().doesChildHasAccess(ChildId, ConfigUtils.CustomerFeatureType.contract_signing)) {
            Child child = Profile.getInstance().getChildById(ChildId);

            // The list fragment is given the child wrapped in a UserObjectModel, not the Child
            // itself.
            UserObjectModel<Child> obj = new UserObjectModel<>(child);
            return ContractSigningFormListFragment.newInstance(obj);
        } else {
            AlertManager.showNoAccessToThisFeature(context);
        }

        // Null tells the caller that no screen should open.
        return null;
    }

    @Override
    public String getDetails(Context context) {
        String displayString = context.getString(R.string.feed_stickie_contract_needs_signing_message);
        return displayString;
    }

    @Override
    public String getDetailsSecond(Context context) {
        return null;
    }
}
