/*
 * Turns each incoming Firebase message into a system notification. onMessageReceived converts the
 * message's data map into a CloudMessage with Jackson and then takes one of two paths. One is a
 * typed handler that getHandler picks from the CloudMessageType. The other is
 * DefaultMessageHandler, which builds from the message's own notification payload. Both paths post
 * through getNotificationManager, which on Android O and later registers the "firebase" channel
 * that AbstractHandler.BuildNotification targets. Each notification gets a clock-based id.
 */
package dk.velberel.bnet.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fcm.handlers.AbstractHandler;
import dk.velberel.bnet.fcm.handlers.ActivityHandler;
import dk.velberel.bnet.fcm.handlers.BulletinHandler;
import dk.velberel.bnet.fcm.handlers.CheckInStatusHanlder;
import dk.velberel.bnet.fcm.handlers.ContactBookHandler;
import dk.velberel.bnet.fcm.handlers.DefaultMessageHandler;
import dk.velberel.bnet.fcm.handlers.DiaryHandler;
import dk.velberel.bnet.fcm.handlers.HolidayPeriodHandler;
import dk.velberel.bnet.fcm.handlers.InvitationHandler;
import dk.velberel.bnet.fcm.handlers.NewNemPostHandler;
import dk.velberel.bnet.fcm.handlers.NewsHandler;
import dk.velberel.bnet.fcm.handlers.PermissionHandler;
import dk.velberel.bnet.fcm.handlers.PhotosUploadedHandler;
import dk.velberel.bnet.fcm.handlers.PlaydateHandler;
import dk.velberel.bnet.fcm.handlers.PlaydateReplyHandler;
import dk.velberel.bnet.fcm.handlers.SleepRegistrationAwakeHandler;
import dk.velberel.bnet.fcm.handlers.SleepRegistrationSleepingHandler;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private String TAG = "bnetmsg";

    /**
     * Returns a new handler for each known CloudMessageType. All three bus types share
     * CheckInStatusHanlder, which tells them apart itself. Any type without a case gives null, and
     * onMessageReceived then posts nothing.
     */
    private AbstractHandler getHandler(CloudMessage message)
    {
        switch (message.CloudMessageType)
        {
            case PlaydateInvitation:
                return new PlaydateHandler();
            case PlaydateReply:
                return new PlaydateReplyHandler();
            case SleepRegistrationSleeping:
                return new SleepRegistrationSleepingHandler();
            case SleepRegistrationAwake:
                return new SleepRegistrationAwakeHandler();
            case Diary:
                return new DiaryHandler();
            case News:
                return new NewsHandler();
            case Bulletin:
                return new BulletinHandler();
            case Activity:
                return new ActivityHandler();
            case Invitation:
                return new InvitationHandler();
            case HolidayPeriod:
                return new HolidayPeriodHandler();
            case NewNemPost:
                return new NewNemPostHandler();
            case PhotosUploaded:
                return new PhotosUploadedHandler();
            case ContactBook:
                return new ContactBookHandler();
            case BusCheckin:
                return new CheckInStatusHanlder();
            case BusCheckout:
                return new CheckInStatusHanlder();
            case BusRegretCheckIn:
                return new CheckInStatusHanlder();
            case Permission:
                return new PermissionHandler();
            default:
                return null;
        }
    }

    /**
     * Returns the system NotificationManager after registering the "firebase" channel on O and
     * later. The id must match CHANNEL_ID in AbstractHandler.BuildNotification, or those
     * notifications would have no channel. Registering an existing id again does not add a second
     * channel, so calling this for every message still leaves one.
     */
    private NotificationManager getNotificationManager()
    {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final String CHANNEL_ID = "firebase";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel Firebase", importance);
            mChannel.setDescription("Channel used for Firebase notifications");
            mChannel.setShowBadge(true);
            if (mNotificationManager != null)
            {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        return mNotificationManager;
    }

    /**
     * Calendar.getInstance(locale) keeps the device's default time zone and uses the locale only
     * for calendar rules such as the first day of the week. The returned ID is therefore the
     * default zone's ID, whatever locale is passed.
     */
    private String getTimeZoneByLocale(Locale locale)
    {
        Calendar calendar = Calendar.getInstance(locale);
        TimeZone timeZone = calendar.getTimeZone();
        return timeZone.getID();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        CloudMessage myMessage = null;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            // Jackson reads date values that carry no explicit offset in this zone.
            objectMapper.setTimeZone(TimeZone.getTimeZone(getTimeZoneByLocale(Config.locale)));
            // convertValue maps data entries onto CloudMessage fields by name. A value that
            // doesn't fit throws, the catch prints it, and myMessage stays null, which sends the
            // message down the default path.
            myMessage = objectMapper.convertValue(remoteMessage.getData(), CloudMessage.class);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Map<String, String> map = remoteMessage.getData();
        for (String key : map.keySet())
        {
            String value = map.get(key);
        }

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        // Notifications count as allowed while the preference has never been set.
        boolean allow_push_notification = p.getBoolean("pref_notification", true);
        // The int cast keeps only the low 32 bits of the millisecond clock, so the id can be
        // negative. Two messages handled in the same millisecond share an id, and the second
        // replaces the first.
        int notificationId = (int) System.currentTimeMillis();

        // The default handler is used when conversion failed, the type is missing, or
        // pref_notification is off. With the preference off, a message carrying its own
        // notification payload is still shown, while a data-only one shows nothing.
        if (myMessage == null || allow_push_notification == false || myMessage.CloudMessageType == null)
        {
            Notification notification = new DefaultMessageHandler(remoteMessage, this).getNotification();
            if (notification != null)
            {
                NotificationManager mNotificationManager = getNotificationManager();
                mNotificationManager.notify(notificationId, notification);
            }
        }
        else
        {
            // A type that getHandler doesn't map ends here without a notification.
            if (getHandler(myMessage) != null)
            {
                NotificationManager mNotificationManager = getNotificationManager();
                Notification notification = getHandler(myMessage).getNotification(myMessage, this);
                if (notification != null)
                {
                    mNotificationManager.notify(notificationId, notification);
                }
            }
        }
    }
}
