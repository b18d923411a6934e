/*
 * Asks the user to confirm deleting a notification and, on confirmation, sends it to the delete
 * endpoint. newInstance puts the notification into the arguments, while the result listener is set
 * separately through setCallback and passed unchanged to the request. A caller that wants the
 * outcome must therefore set the listener before the delete button is pressed.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Notification;

public class DeleteNotificationDialogFragment extends DialogFragment {
    /**
     * Not kept in the arguments, so it must be set on each instance after newInstance; it receives
     * the server's Answer or error.
     */
    private NetworkListener<Answer> callback;

    public static DeleteNotificationDialogFragment newInstance(Notification notification) {
        DeleteNotificationDialogFragment frag = new DeleteNotificationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Notification", notification);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment choose its default theme for this style.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Read back from the arguments, which Android restores when the fragment is recreated.
        final Notification notification = (Notification) getArguments().getSerializable("Notification");
        builder.setTitle(getString(R.string.nemplads_notification_delete_dialog_title));
        int[] itemIds = Config.itemIds;
        builder.setMessage(getString(R.string.nemplads_notification_delete_dialog_message));
        builder.setPositiveButton(getString(R.string.Slet), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
                // Uses the same request as creation in CreateNotificationFragment, differing only
                // in the endpoint path.
                handles.nemplads_createDeleteNotification(notification, callback, "api/notification/deletenotification");
                // The dialog closes right after sending, without waiting, so the outcome reaches
                // only callback.
                dialog.dismiss();
            }
        });
        // A null listener means Cancel just closes the dialog.
        builder.setNegativeButton(getString(R.string.nemplads_notification_delete_dialog_cancel), null);
        return builder.create();
    }

    public void setCallback(NetworkListener<Answer> callback) {

        this.callback = callback;
    }
}
