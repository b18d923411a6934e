/*
 * Produces the notification for a playdate invitation. The body names both the receiving and the
 * sending child. The invitation header serves as both the collapsed and the expanded title, and
 * the large icon is the playdate drawable instead of the launcher icon. As in the other handlers,
 * tapping opens BNetActivity with the message type as "followUpClass".
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

public class PlaydateHandler extends AbstractHandler {

    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context) {
        Intent activityIntent = new Intent(context, BNetActivity.class);
        activityIntent.putExtra("followUpClass", cloudMessage.CloudMessageType);
        // The request code comes from the clock, so repeated invitations do not share one
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), activityIntent, PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Argument order matters: the receiver's name fills the first placeholder and the sender's
        // name the second.
        String text = String.format(context.getString(R.string.notification_handler_playdate_invitation_text), cloudMessage.CloudMessageReceiver.Name, cloudMessage.CloudMessageSender.Name);

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(text);
        String bigContentTitle = context.getString(R.string.notification_handler_playdate_invitation_header);
        style.setBigContentTitle(bigContentTitle);
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_playdate);

        return BuildNotification(context, bigContentTitle, text, R.drawable.ic_app_notification, iconBitmap, contentIntent, notificationSound, style, true);
    }
}
