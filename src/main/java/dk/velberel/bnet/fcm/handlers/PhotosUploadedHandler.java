/*
 * Creates the notification shown when photos are uploaded for a child. Unlike the other handlers,
 * tapping it opens NewLoginActivity with no extras. The count itself is a format argument in the
 * body, which picks its singular or plural string from that count. Title, launcher icon, default
 * sound and expanded style are passed to BuildNotification.
 */
package dk.velberel.bnet.fcm.handlers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

public class PhotosUploadedHandler extends AbstractHandler {

    /**
     * Lint's check that format arguments match the placeholders of the string resources is
     * switched off here. Both strings receive the count first and the receiver's name second.
     */
    @SuppressLint("StringFormatMatches")
    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context) {
        Intent activityIntent = new Intent(context, NewLoginActivity.class);
        // A time-based request code keeps each notification's PendingIntent distinct.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), activityIntent, PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String text = "";

        // With Count 1 the singular string is used. With Count 3 the plural string is filled with
        // 3 and the name.
        if (cloudMessage.Count == 1){
            text = String.format(context.getString(R.string.notification_handler_photos_uploaded_for_child_single), cloudMessage.Count, cloudMessage.CloudMessageReceiver.Name);
        }else {
            text = String.format(context.getString(R.string.notification_handler_photos_uploaded_for_child_plural), cloudMessage.Count, cloudMessage.CloudMessageReceiver.Name);
        }

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(text);

        String contentTitle = String.format(context.getString(R.string.notification_handler_new_from_app), context.getString(R.string.solution_name));
        style.setBigContentTitle(contentTitle);

        return BuildNotification(context, contentTitle, text, R.drawable.ic_app_notification, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), contentIntent, notificationSound, style, true);
    }

}
