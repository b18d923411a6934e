/*
 * Builds the notification telling that a child has woken. The wake time is formatted as HH:mm into
 * the body. If a time is missing, the notification is still built with an empty body. The title
 * holds the app name, the large icon is the sleeping-status drawable, and tapping opens
 * BNetActivity with the message type as "followUpClass".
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

public class SleepRegistrationAwakeHandler extends AbstractHandler {

    /**
     * Left-pads values below 10 with a zero, so 7 gives "07" and 15 gives "15".
     */
    private String pad(long input)
    {
        if (input < 10)
        {
            return "0" + input;
        }

        return "" + input;
    }

    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context) {
        Intent activityIntent = new Intent(context, BNetActivity.class);
        activityIntent.putExtra("followUpClass", cloudMessage.CloudMessageType);
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), activityIntent, PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String text = "";

        // Both start and end times must be set, although only the end time appears in the text.
        // Otherwise the body stays the empty string.
        if(cloudMessage.EventTimeStart != null && cloudMessage.EventTimeEnd != null){
            // Formats in 24-hour time in the default time zone, so a wake-up at 2:05 pm shows as
            // "14:05". The instance is local, so the non-thread-safe SimpleDateFormat is never
            // shared.
            DateFormat formatter = new SimpleDateFormat("HH:mm");
            text = String.format(context.getString(R.string.notification_handler_sleep_registration_awake_child_slept_time), cloudMessage.CloudMessageReceiver.Name, formatter.format(cloudMessage.EventTimeEnd));
        }

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(text);

        String contentTitle = String.format(context.getString(R.string.notification_handler_new_from_app), context.getString(R.string.solution_name));
        style.setBigContentTitle(contentTitle);

        // The sleeping-status drawable becomes the large icon instead of the launcher icon.
        return BuildNotification(context, contentTitle, text, R.drawable.ic_app_notification, BitmapFactory.decodeResource(context.getResources(), R.drawable.status_sleeping), contentIntent, notificationSound, style, true);
    }
}
