/*
 * Turns a permission cloud message into a system notification. It builds a tap Intent for
 * BNetActivity carrying the message type as "followUpClass". It chooses a singular or plural body
 * from the count and a title holding the app name, then passes everything, with the launcher icon
 * and the default notification sound, to BuildNotification.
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

public class PermissionHandler extends AbstractHandler {

    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context) {
        Intent activityIntent = new Intent(context, BNetActivity.class);
        activityIntent.putExtra("followUpClass", cloudMessage.CloudMessageType);
        // Casting the millisecond clock to int gives a request code that differs per notification,
        // keeping separate PendingIntents apart.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), activityIntent, PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String text = "";

        // Count 1 selects the singular string. Any other value, 0 included, selects the plural
        // one. Both take the receiver name first and the app name second.
        if (cloudMessage.Count == 1){
            text = String.format(context.getString(R.string.notification_handler_permission_for_child_single), cloudMessage.CloudMessageReceiver.Name, context.getString(R.string.solution_name));
        }else {
            text = String.format(context.getString(R.string.notification_handler_permission_for_child_plural), cloudMessage.CloudMessageReceiver.Name, context.getString(R.string.solution_name));
        }

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(text);

        // The same title string is used for the collapsed view and the expanded BigTextStyle view.
        String contentTitle = String.format(context.getString(R.string.notification_handler_new_from_app), context.getString(R.string.solution_name));
        style.setBigContentTitle(contentTitle);

        return BuildNotification(context, contentTitle, text, R.drawable.ic_app_notification, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), contentIntent, notificationSound, style, true);
    }
}
