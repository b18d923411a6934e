/*
 * Lists a child's notifications and lets the user create one or delete one. onCreateView inflates
 * the view with loading on and registers this fragment as its listener. onActivityCreated then
 * reads childId and calls updateNotifications, which fetches the list and hands it to the view.
 * Creating switches to CreateNotificationFragment with the same childId. Tapping a notification
 * opens a delete dialog, and a successful delete refetches the list. The view must exist before
 * updateNotifications runs, because both fetch callbacks write to it.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.views.nemplads.NotificationsView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment with notifications for a child
 */
public class NotificationsFragment extends Fragment implements NotificationsView.NotificationsListener {

    /**
     * Read from the arguments in onActivityCreated. It is used for the fetch and passed on to the
     * create screen.
     */
    public int childId;
    public NotificationsView notificationsView;

    private void updateNotifications() {
        // Update the notifications
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        NetworkListener<Notification[]> listener = new NetworkListener<Notification[]>() {
            @Override
            public void onError(String message, int code, byte[] data) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                notificationsView.setLoading(false);
            }

            @Override
            public void acceptResponse(Notification[] response) {
                // Arrays.asList gives a fixed-size list backed by the array; copying it gives
                // setNotifications a resizable ArrayList.
                ArrayList<Notification> notifications = new ArrayList<>(Arrays.asList(response));
                notificationsView.setNotifications(notifications);
                // Loading is turned off in both the success path and the error path, after any new
                // list is set.
                notificationsView.setLoading(false);
            }
        };
        handles.nemplads_getNotifications(childId, listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the child id
        this.childId = getArguments().getInt("childId");

        // Update the notifications
        updateNotifications();
    }

    // Super lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the view
        notificationsView = (NotificationsView) inflater.inflate(R.layout.nemplads_notification_fragment, container, false);
        // The listener is registered before the view is returned, so clicks reach this fragment as
        // soon as the view is shown.
        notificationsView.setNotificationsListener(this);
        notificationsView.setLoading(true);
        return notificationsView;
    }

    // Interaction

    @Override
    public void onCreateNotificationClicked() {
        Bundle args = new Bundle();

        // Pass child id on
        args.putInt("childId", childId);

        // Change fragment
        CreateNotificationFragment fragment = new CreateNotificationFragment();
        fragment.setArguments(args);
        ((BNetActivity) getActivity()).switchFragment(fragment);
    }

    @Override
    public void onNotificationClicked(Notification notification) {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        DeleteNotificationDialogFragment newFragment = DeleteNotificationDialogFragment.newInstance(notification);
        // A successful delete triggers a fresh fetch. An error leaves the shown list unchanged.
        newFragment.setCallback(new NetworkListener<Answer>() {
            @Override
            public void onError(String message, int code, byte[] data) {

            }

            @Override
            public void acceptResponse(Answer response) {
                updateNotifications();
            }
        });
        // The dialog is shown under the tag "removeDialog" using a new transaction from this
        // fragment's manager.
        newFragment.show(ft, "removeDialog");
    }
}
