/*
 * Shows a message as sent, using the title and body of the Firebase notification payload instead
 * of CloudMessage data. MyFirebaseMessagingService builds it from the RemoteMessage and service.
 * It calls the no-argument getNotification when the data could not be typed, the type is missing,
 * or notifications are switched off.
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

public class DefaultMessageHandler extends AbstractHandler
{
    private RemoteMessage message;
    private Service service;


    public DefaultMessageHandler(RemoteMessage message, Service service)
    {
        this.message = message;
        this.service = service;
    }

    public Notification getNotification()
    {
        // Data-only messages carry no notification payload
        if (message.getNotification() == null)
        {
            return null;
        }
        // No "followUpClass" extra is added, so tapping just opens BNetActivity.
        Intent intent = new Intent(service, BNetActivity.class);
        int inieternt = (int) System.currentTimeMillis();
        PendingIntent pIntent = PendingIntent.getActivity(service, inieternt, intent, PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String title = message.getNotification().getTitle();
        String msg = message.getNotification().getBody();
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(msg);
        bigTextStyle.setBigContentTitle(title);
        // A null large icon leaves the notification with the small app icon only.
        Notification notification = BuildNotification(service, title, msg, R.drawable.ic_app_notification, null, pIntent, soundUri, bigTextStyle, true);
        return notification;
    }

    /**
     * Always returns null, and getHandler maps no type to this class.
     */
    @Override
    public Notification getNotification(CloudMessage message, Service service)
    {
        return null;
    }
}
