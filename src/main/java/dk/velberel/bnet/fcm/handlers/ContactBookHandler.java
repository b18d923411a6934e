/*
 * Builds the notification for a ContactBook message about the receiver, with no count-based
 * wording. The text has two variants, chosen by a translation key in Config. Tapping opens
 * BNetActivity with the type under "followUpClass", which NotificationFragmentHandler maps to
 * ContactBookChildListFragment.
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
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

public class ContactBookHandler extends AbstractHandler
{
    @Override
    public Notification getNotification(CloudMessage myMessage, Service service)
    {
        Intent intent = new Intent(service, BNetActivity.class);
        intent.putExtra("followUpClass", myMessage.CloudMessageType);
        PendingIntent pIntent = PendingIntent.getActivity(service, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The standard text is built first and is kept unless the check below replaces it.
        String message = String.format(service.getString(R.string.notification_handler_contactbook_message_for_child), myMessage.CloudMessageReceiver.Name, service.getString(R.string.solution_name));
        // Only when Config.client_translation_key_contactbook is exactly "contact_book_title_alt"
        // is the alternative string used, with the same arguments: receiver Name, then
        // solution_name. Any other value, including one with different letter case, keeps the
        // standard text.
        if (Config.client_translation_key_contactbook.equals("contact_book_title_alt"))
        {
            message = String.format(service.getString(R.string.notification_handler_contactbook_message_for_child_alt), myMessage.CloudMessageReceiver.Name, service.getString(R.string.solution_name));
        }
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(message);
        String title = String.format(service.getString(R.string.notification_handler_new_from_app), service.getString(R.string.solution_name));
        bigTextStyle.setBigContentTitle(title);
        Notification notification = BuildNotification(service, title, message, R.drawable.ic_app_notification, BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher), pIntent, soundUri, bigTextStyle, true);
        return notification;
    }
}
