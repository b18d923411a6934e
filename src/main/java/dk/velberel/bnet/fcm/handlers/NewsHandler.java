/*
 * Builds the system notification for a news cloud message about a child. Tapping it opens
 * BNetActivity with the message type passed as the "followUpClass" extra. The message count
 * selects the singular or plural body. Title, body, icons, sound, tap action and expanded style
 * all go to the inherited BuildNotification.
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

public class NewsHandler extends AbstractHandler {

    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context) {
        Intent activityIntent = new Intent(context, BNetActivity.class);
        activityIntent.putExtra("followUpClass", cloudMessage.CloudMessageType);
        // The request code is the current time cast to int, so each notification gets its own
        // PendingIntent and does not reuse an earlier matching one that would keep its old extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), activityIntent, PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String text = "";

        // Only a count of exactly 1 picks the singular text. Zero, negative and larger counts all
        // fall to the plural string, which is filled with the receiver's name and the app name.
        if (cloudMessage.Count == 1){
            text = String.format(context.getString(R.string.notification_handler_news_for_child_single), cloudMessage.CloudMessageReceiver.Name, context.getString(R.string.solution_name));
        }else {
            text = String.format(context.getString(R.string.notification_handler_news_for_child_plural), cloudMessage.CloudMessageReceiver.Name, context.getString(R.string.solution_name));
        }

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(text);

        String contentTitle = String.format(context.getString(R.string.notification_handler_new_from_app), context.getString(R.string.solution_name));
        style.setBigContentTitle(contentTitle);

        return BuildNotification(context, contentTitle, text, R.drawable.ic_app_notification, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), contentIntent, notificationSound, style, true);
    }
}
