/*
 * Static wrappers that each forward to one platform call: reading color and integer keys from a
 * MediaFormat with a default, setting audio builder options, setting or clearing the notification
 * delegate, and binding a service with an executor.
 */
package androidx.transition;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.media.MediaFormat;

import java.util.concurrent.Executor;

public final class MediaCompat
{
    
    public static int getColorTransfer(final MediaFormat mediaFormat) {
        // MediaFormat.getInteger with a default returns -1 here when the format has no
        // "color-transfer" entry, the same sentinel used by the other color getters.
        return mediaFormat.getInteger("color-transfer", -1);
    }
    
    public static int getColorStandard(final MediaFormat mediaFormat) {
        return mediaFormat.getInteger("color-standard", -1);
    }
    
    /**
     * Unlike the color getters, a missing key yields 0 rather than -1.
     */
    public static int getIntegerOrZero(final MediaFormat mediaFormat, final String s) {
        return mediaFormat.getInteger(s, 0);
    }
    
    public static AudioTrack.Builder setOffloadedPlayback(final AudioTrack.Builder builder, final boolean offloadedPlayback) {
        return builder.setOffloadedPlayback(offloadedPlayback);
    }
    
    public static void setGmsNotificationDelegate(final NotificationManager notificationManager) {
        // Pairs with clearNotificationDelegate, which passes null to remove this delegate.
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }
    
    public static void setAllowedCapturePolicy(final AudioAttributes.Builder builder, final int allowedCapturePolicy) {
        builder.setAllowedCapturePolicy(allowedCapturePolicy);
    }
    
    public static boolean bindService(final Context context, final Intent intent, final ServiceConnection serviceConnection, final int flags, final Executor executor) {
        // The platform overload takes flags and executor before the connection, so the arguments
        // are reordered here; connection callbacks run on the given executor.
        return context.bindService(intent, flags, executor, serviceConnection);
    }
    
    public static int getColorRange(final MediaFormat mediaFormat) {
        return mediaFormat.getInteger("color-range", -1);
    }
    
    public static void clearNotificationDelegate(final NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate(null);
    }
}
