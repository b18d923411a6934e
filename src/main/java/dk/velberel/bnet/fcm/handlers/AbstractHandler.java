/*
 * Base for the per-type notification builders. Each subclass turns a CloudMessage into a
 * Notification in getNotification and calls BuildNotification to assemble it with the builder that
 * fits the device's Android version.
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

public abstract class AbstractHandler
{
    public abstract Notification getNotification(CloudMessage message, Service service);

    public Notification BuildNotification(Service service, String title, String text,
                                          int smallIcon, Bitmap largeIcon,
                                          PendingIntent pendingIntent, Uri sound,
                                          Notification.BigTextStyle style, boolean autoCancel)
    {
        // Must equal the channel id registered in
        // MyFirebaseMessagingService.getNotificationManager. On O and later, a notification posted
        // to a channel that doesn't exist is not shown.
        final String CHANNEL_ID = "firebase";
        Notification notification;

        // Below O the builder takes no channel and plays the sound given here. From O on, sound
        // and importance come from the channel, so the sound argument only matters on this older
        // branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            notification = new Notification.Builder(service)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .setSound(sound)
                    .setStyle(style)
                    .setAutoCancel(autoCancel).build();
        }
        else
        {
            notification = new Notification.Builder(service, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .setSound(sound)
                    .setStyle(style)
                    .setAutoCancel(autoCancel).build();
        }
        return notification;
    }
}
