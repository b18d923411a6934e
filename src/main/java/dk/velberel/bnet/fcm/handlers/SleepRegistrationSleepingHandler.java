/*
 * Builds the notification telling that a child has been put to sleep. The body holds the
 * receiver's name and the start time as HH:mm. The title holds the app name, the large icon is the
 * sleeping-status drawable, and tapping opens BNetActivity with the message type as
 * "followUpClass".
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class SleepRegistrationSleepingHandler extends AbstractHandler {
    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context) {
        Intent activityIntent = new Intent(context, BNetActivity.class);
        activityIntent.putExtra("followUpClass", cloudMessage.CloudMessageType);
        // A clock-derived request code gives each notification its own PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), activityIntent, PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String text = "";

        // Only the start time is required here. When it is null, the body stays empty but the
        // notification is still returned.
        if (cloudMessage.EventTimeStart != null){
            // A start at 1:30 pm is formatted as "13:30", using the default time zone.
            DateFormat formatter = new SimpleDateFormat("HH:mm");
            text = String.format(context.getString(R.string.notification_handler_sleep_registration_sleeping_child_put_to_sleep_time), cloudMessage.CloudMessageReceiver.Name, formatter.format(cloudMessage.EventTimeStart));
        }

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(text);

        String contentTitle = String.format(context.getString(R.string.notification_handler_new_from_app), context.getString(R.string.solution_name));
        style.setBigContentTitle(contentTitle);

        // Uses the same sleeping-status large icon as the awake notification.
        return BuildNotification(context, contentTitle, text, R.drawable.ic_app_notification, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_sleeping), contentIntent, notificationSound, style, true);
    }
}
