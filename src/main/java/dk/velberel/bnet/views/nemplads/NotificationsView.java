/*
 * Lists the user's notifications as rows inserted into a LinearLayout between a fixed first child
 * and a fixed last child, and forwards taps to a NotificationsListener. Views are bound in
 * onFinishInflate, so the view must come from XML. setLoading toggles between a spinner and the
 * scrolling content, and setNotifications rebuilds the rows on each call.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.nemplads.Notification;

import java.util.List;

public class NotificationsView extends RelativeLayout {

    private Context mContext;

    public static interface NotificationsListener {
        void onCreateNotificationClicked();
        void onNotificationClicked(final Notification notification);
    }

    private LayoutInflater      inflater;
    private View                scrContentView;
    private View                pbLoading;
    private TextView            tvCreateNotification;
    private LinearLayout        llNotifications;

    private NotificationsListener listener;

    public NotificationsView(Context context) {
        super(context);
        init(context);
    }

    public NotificationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Binds the inflated children and wires the create-notification text to the listener; the
     * listener is read at click time, so it may be set after inflation.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        scrContentView = findViewById(R.id.scrContentView);
        pbLoading = findViewById(R.id.pbLoading);
        llNotifications = (LinearLayout) findViewById(R.id.llNotifications);

        tvCreateNotification = (TextView) findViewById(R.id.tvCreateNotification);
        tvCreateNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateNotificationClicked();
                }
            }
        });
    }

    public void setLoading(boolean isLoading) {
        pbLoading.setVisibility(isLoading ? VISIBLE : GONE);
        scrContentView.setVisibility(isLoading ? GONE : VISIBLE);
    }

    /**
     * Removes every child between the first and the last, then inserts a row and a divider before
     * the last child for each notification. Example: children header and footer become header,
     * row, divider, footer; the next call sees four children and removes the two starting at index
     * 1. A null list only clears the rows.
     */
    public void setNotifications(List<Notification> notifications) {
        llNotifications.removeViews(1, llNotifications.getChildCount() - 2);
        if (notifications != null) {
            // Format string whose placeholder receives each notification's start date.
            String startDateText = mContext.getString(R.string.notification_desired_start_date_formatted);
            for (final Notification notification : notifications) {
                View notificationRow = inflater.inflate(R.layout.nemplads_notification_view, null);
                ((TextView) notificationRow.findViewById(R.id.tvNotificationInstitution)).setText(notification.getInstitutionName());
                ((TextView) notificationRow.findViewById(R.id.tvNotificationDate)).setText(String.format(startDateText, notification.getStartDate()));
                notificationRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onNotificationClicked(notification);
                    }
                });
                View divider = inflater.inflate(R.layout.divider, null);
                llNotifications.addView(notificationRow, llNotifications.getChildCount() - 1);
                llNotifications.addView(divider, llNotifications.getChildCount() - 1);
            }
        }

    }

    public void setNotificationsListener(final NotificationsListener listener) {
        this.listener = listener;
    }

}
