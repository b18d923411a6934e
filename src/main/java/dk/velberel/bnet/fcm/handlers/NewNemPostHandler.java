/*
 * Builds the notification for a NewNemPost message, showing the sender's Name and the Count value.
 * Unlike the other typed handlers, tapping opens NewLoginActivity with no "followUpClass" extra.
 * The large icon is the nav_inbox drawable instead of the launcher icon.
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
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

public class NewNemPostHandler extends AbstractHandler
{
    @Override
    public Notification getNotification(CloudMessage myMessage, Service service)
    {
        Intent intent = new Intent(service, NewLoginActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(service, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Here the sender, not the receiver, is named. Count is passed as the second format
        // argument instead of choosing between two strings.
        String message = String.format(service.getString(R.string.notification_handler_nempost_mail_received_from_sender), myMessage.CloudMessageSender.Name, myMessage.Count);
        // The title is built from two string resources, not from solution_name.
        String title = String.format(service.getString(R.string.notification_handler_nempost_new_nempost), service.getString(R.string.notification_handler_nempost_mail));
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(message);
        bigTextStyle.setBigContentTitle(title);
        Notification notification = BuildNotification(service, title, message, R.drawable.ic_app_notification, BitmapFactory.decodeResource(service.getResources(), R.drawable.nav_inbox), pIntent, soundUri, bigTextStyle, true);
        return notification;
    }
}
