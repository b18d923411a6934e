/*
 * Adapts one OnItemClickListener to two static click handlers, chosen by an integer fixed at
 * construction, and passes the stored fragment, payload and dialog to whichever handler is chosen
 * along with the click arguments. The caller must pair the branch with matching types. The casts
 * happen only in onItemClick, so a mismatch surfaces as a ClassCastException on the first click,
 * not at construction.
 */
package dk.velberel.bnet.area.genericform.fragments;

import android.view.View;
import android.widget.AdapterView;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.accessmanagement.UserRoleAccessListFragment;
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog;

import java.util.List;

/**
 * Routes item clicks of a multiple choice dialog to the fragment that opened it.
 * Branch 0 goes to GenericFormFragment, any other branch to UserRoleAccessListFragment.
 */
public final class ItemClickRouter implements AdapterView.OnItemClickListener {
    /**
     * Only 0 is matched explicitly, so any other value, including a negative one, takes the
     * default path.
     */
    public final int branch;
    public final BaseFragment fragment;
    public final Object payload;
    public final CustomMultipleChoiceDialog dialog;

    public ItemClickRouter(BaseFragment fragment, Object payload,
                    CustomMultipleChoiceDialog dialog, int branch) {
        this.branch = branch;
        this.fragment = fragment;
        this.payload = payload;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (branch) {
            case 0:
                GenericFormFragment.onAttachmentChoiceItemClick(
                        (GenericFormFragment) fragment,
                        (BaseViewContainerModel) payload,
                        dialog, parent, v, position, id);
                break;
            default:
                UserRoleAccessListFragment.onRoleChoiceSelected(
                        (UserRoleAccessListFragment) fragment,
                        (List) payload,
                        dialog, parent, v, position, id);
                break;
        }
    }
}
