/*
 * Builds the notification for the three bus check-in types, which getHandler all route to this
 * class. The type decides the text: boarding, leaving, or back on the bus. Each text is filled
 * with the receiver's Name and the message's ExtraInformation. Tapping opens BNetActivity with the
 * type under "followUpClass".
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
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;

public class CheckInStatusHanlder extends AbstractHandler
{
    @Override
    public Notification getNotification(CloudMessage myMessage, Service service)
    {
        Intent intent = new Intent(service, BNetActivity.class);
        intent.putExtra("followUpClass", myMessage.CloudMessageType);
        PendingIntent pIntent = PendingIntent.getActivity(service, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String message = null;
        // Enum constants are compared by identity. getHandler sends only BusCheckin, BusCheckout
        // and BusRegretCheckIn here, so in that flow one of the three branches sets message.
        if (myMessage.CloudMessageType == CloudMessageType.BusCheckin)
        {
            // Unlike the count-based handlers, these texts ignore Count and take ExtraInformation
            // where the others take solution_name.
            message = String.format(service.getString(R.string.notification_handler_checkin_in_on_bus), myMessage.CloudMessageReceiver.Name, myMessage.ExtraInformation);
        }
        else if (myMessage.CloudMessageType == CloudMessageType.BusCheckout)
        {
            message = String.format(service.getString(R.string.notification_handler_checkin_out_of_bus), myMessage.CloudMessageReceiver.Name, myMessage.ExtraInformation);
        }
        else if (myMessage.CloudMessageType == CloudMessageType.BusRegretCheckIn)
        {
            message = String.format(service.getString(R.string.notification_handler_checkin_back_on_bus), myMessage.CloudMessageReceiver.Name, myMessage.ExtraInformation);

        }
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(message);
        // This is the same app title the count-based handlers use, built from solution_name and
        // reused for the expanded view.
        String title = String.format(service.getString(R.string.notification_handler_new_from_app), service.getString(R.string.solution_name));
        bigTextStyle.setBigContentTitle(title);

        Notification notification = BuildNotification(service, title, message, R.drawable.ic_app_notification, BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher), pIntent, soundUri, bigTextStyle, true);
        return notification;
    }
}
