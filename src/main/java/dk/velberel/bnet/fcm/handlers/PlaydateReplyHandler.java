/*
 * Builds the notification for a reply to a playdate invitation, with BNetActivity as the tap
 * target and the message type as "followUpClass". The body mentions only the receiving child. The
 * collapsed title uses the reply header, while the expanded BigTextStyle view keeps the invitation
 * header. The playdate drawable is the large icon.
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

public class PlaydateReplyHandler extends AbstractHandler {

    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service context)
    {
        Intent activityIntent = new Intent(context, BNetActivity.class);
        activityIntent.putExtra("followUpClass", cloudMessage.CloudMessageType);
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), activityIntent, PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Only the receiver's name is formatted in. The sender plays no part in this text.
        String text = String.format(context.getString(R.string.notification_handler_playdate_reply_text), cloudMessage.CloudMessageReceiver.Name);

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(text);
        // The expanded title is the invitation header, not the reply header used for the collapsed
        // title below.
        String bigContentTitle = context.getString(R.string.notification_handler_playdate_invitation_header);
        style.setBigContentTitle(bigContentTitle);
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_playdate);

        // The collapsed title is looked up here rather than reused from bigContentTitle, so the
        // two views show different headings.
        return BuildNotification(context, context.getString(R.string.notification_handler_playdate_reply_header), text, R.drawable.ic_app_notification, iconBitmap, contentIntent, notificationSound, style, true);
    }

}
