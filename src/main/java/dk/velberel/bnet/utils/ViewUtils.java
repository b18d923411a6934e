/*
 * Static helpers shared by screens: ending the session and reopening login, and building
 * AlertDialogs whose taps go to small callback interfaces. Others handle pager dots, the keyboard,
 * permissions, language and full screen, the device name and date math, and loading a video frame
 * off the main thread. The methods hold no state of their own; state lives in prefs, the Volley
 * singleton, the profile and the views passed in. The one-argument logout builds the login intent
 * by class name and hands it to the two-argument form, which does the clearing.
 */
package dk.velberel.bnet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.CustomNetworkImageView;
import dk.velberel.bnet.models.profile.Profile;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers for views, dialogs, permissions and the session.
 */
public class ViewUtils {

    /**
     * The 7L keeps the product and the division in getWeeksBetween in long arithmetic; one week is
     * 604,800,000 ms.
     */
    private static final long MILLIS_PER_WEEK = 7L * 24 * 60 * 60 * 1000;

    /** The login screen; named, not referenced, so these helpers do not depend on the login code. */
    private static final String LOGIN_ACTIVITY = "dk.velberel.bnet.activities.login.NewLoginActivity";

    /**
     * Gets the tapped item's position. In the mail dialog this is the adapter's item position, not
     * the raw row index.
     */
    public interface StringDialogResponds {
        void onItemSelected(int position);
    }

    /**
     * Exactly one of the two runs for each showQuestionDialog, because that dialog cannot be
     * cancelled.
     */
    public interface QuestionResponse {
        void positive();

        void negative();
    }

    public interface SaveResponse {
        void save();
    }

    public interface FileDownloadDialogResponds {
        void onDownloadClick();
    }

    /**
     * Ends the session and opens the login screen on a fresh task.
     */
    public static void logUserOut(Context context) {
        // Targets the login activity by package and class name, then passes it to the two-argument
        // form.
        Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
        logUserOut(context, intent);
    }

    /**
     * Ends the session: the profile, the token (also the one saved for resuming) and pending
     * requests are dropped. Then the given intent is started on a fresh task.
     */
    public static void logUserOut(Context context, Intent intent) {
        // With a null context, nothing is cleared and nothing is started.
        if (context == null) {
            return;
        }
        VolleySingleton volley = VolleySingleton.getInstance();
        // If Volley does not exist yet, only the profile and the saved token are reset.
        if (volley != null) {
            volley.cancelPendingRequests();
            volley.setToken(null);
        }
        // An empty profile replaces the logged-in one, rather than null.
        Profile.setSelf(new Profile());
        PrefUtils.saveToPrefs(context, "lastKnownToken", null);
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK drops the old back stack, so back cannot return to screens
            // of the ended session. NEW_TASK is also needed when context is not an Activity. A
            // null intent skips this step, yet the session is still cleared and the activity still
            // finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static boolean isNullOrEmpty(String value) {
        // Blank counts as empty: "  " trims to "" and returns true.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isTextViewNullOrEmpty(TextView textView) {
        // A null view, null text or blank text all count as empty.
        return textView == null || textView.getText() == null || isNullOrEmpty(textView.getText().toString());
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 8 dp at density 2.625 is 21 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Fills the holder with one dot per page, the dot at position marked as selected. With
     * showDots false, or a single page, the holder is hidden.
     */
    public static void changeDot(int count, LinearLayout dotHolder, int position, boolean showDots) {
        if (dotHolder == null) {
            return;
        }
        // Old dots are removed first, so a hidden holder keeps no stale dots.
        dotHolder.removeAllViews();
        // Zero or one page hides the holder.
        if (!showDots || count <= 1) {
            dotHolder.setVisibility(View.GONE);
            return;
        }
        dotHolder.setVisibility(View.VISIBLE);
        Context context = dotHolder.getContext();
        int size = dpToPx(8, context);
        int margin = dpToPx(4, context);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            // A position outside 0..count-1 leaves every dot unselected. With count 3 and position
            // 1, the middle dot is selected.
            dot.setImageResource(i == position ? R.drawable.pager_dot_selected : R.drawable.pager_dot_unselected);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // There are 4 dp on each side, so dots sit 8 dp apart.
            params.setMargins(margin, 0, margin, 0);
            dotHolder.addView(dot, params);
        }
    }

    /**
     * Shows the strings as a list; tapping one reports its position and closes the dialog.
     */
    public static AlertDialog createAndShowStringDialog(Context context, String title, List<String> items, final StringDialogResponds responds) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the callback, which gets the row index as
                        // which.
                        dialog.dismiss();
                        if (responds != null) {
                            responds.onItemSelected(which);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The dialog is shown before returning, so the caller gets an open dialog it can dismiss.
        dialog.show();
        return dialog;
    }

    /**
     * Shows the mail recipients under a header. The returned adapter backs the list, so
     * recipients loaded later can be added to the open dialog.
     */
    public static StringAdapterWithHeader createAndShowMailStringDialog(Context context, String title, List<String> items, final StringDialogResponds responds) {
        final StringAdapterWithHeader adapter = new StringAdapterWithHeader(context, title);
        adapter.addAll(items);
        new AlertDialog.Builder(context)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Taps on header rows are ignored and the dialog stays open.
                        if (adapter.isHeader(which)) {
                            return;
                        }
                        dialog.dismiss();
                        if (responds != null) {
                            // Reports adapter.getItemPosition for the row rather than the raw
                            // index which.
                            responds.onItemSelected(adapter.getItemPosition(which));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Only the adapter is returned. The dialog is not kept, so the caller cannot dismiss it
        // from code.
        return adapter;
    }

    public static void createAndShowFileDownloadDialog(Context context, String fileName, String fileSize, final FileDownloadDialogResponds responds) {
        new AlertDialog.Builder(context)
                .setTitle(fileName)
                .setMessage(fileSize)
                .setPositiveButton(R.string.view_utils_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel has no listener and just closes; only Download reaches the
                        // callback.
                        if (responds != null) {
                            responds.onDownloadClick();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showQuestionDialog(Context context, String question, final QuestionResponse response) {
        new AlertDialog.Builder(context)
                .setMessage(question)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (response != null) {
                            response.positive();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (response != null) {
                            response.negative();
                        }
                    }
                })
                .show();
    }

    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Advises the user to change the location settings. "Don't ask again" stores false under
     * key, and the dialog is then not shown any more.
     */
    public static void showSettingsDialog(final Activity activity, String title, String message, final String key) {
        // A missing key reads as true, so the dialog keeps showing until the user picks "don't ask
        // again".
        Boolean ask = PrefUtils.getFromPrefs(activity, key, true);
        if (!ask) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.view_utils_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. Nothing is stored, so the dialog can
                        // show again next time.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNeutralButton(R.string.view_utils_dont_ask_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this button stores false; Cancel leaves the key untouched.
                        PrefUtils.saveToPrefs(activity, key, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Requests the permission unless it is already granted.
     */
    public static void askForPermission(Activity activity, String permission) {
        if (!hasPermission(activity, permission)) {
            // Request code 0 is what the activity's permission result callback receives. The
            // result arrives there later, not here.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setKeyboardVisible(boolean visible, Activity activity, View view) {
        if (activity == null) {
            return;
        }
        // Without the input method service, nothing happens.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (visible) {
            // Showing needs a view. It is focused first, because the keyboard is shown for the
            // focused view; a null view shows nothing.
            if (view != null) {
                view.requestFocus();
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            // Hiding falls back to the current focus; with neither, nothing is hidden.
            View focused = view != null ? view : activity.getCurrentFocus();
            if (focused != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    /**
     * Applies the app's chosen language to the activity's resources.
     */
    @SuppressWarnings("deprecation")
    public static void setActivityLanguage(Activity activity) {
        ApplicationContext app = ApplicationContext.getInstance();
        // With no app instance or no chosen locale, the resources are left unchanged.
        if (app == null || app.getLocale() == null) {
            return;
        }
        Locale locale = app.getLocale();
        // Also sets the process-wide default, so formatting that uses Locale.getDefault follows
        // the chosen language.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        // Works on a copy of the configuration and hands it back through updateConfiguration; only
        // resources read after this call use the locale.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Shows the activity full screen, without status bar.
     */
    public static void hideBars(Activity activity) {
        // FLAG_FULLSCREEN hides the status bar at window level. The UI flags also hide navigation,
        // and IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The device's manufacturer and model, e.g. "Samsung SM-G930F".
     */
    public static String getDeviceName() {
        // A null model becomes "" so the string calls below cannot fail on it.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        // A model that starts with the manufacturer, case ignored, is used alone: "Google" with
        // "google Pixel" gives "Google Pixel". Otherwise "samsung" with "SM-G930F" gives "Samsung
        // SM-G930F". A null or empty manufacturer also takes the model-only branch.
        if (manufacturer == null || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        // Null or empty gives "". Otherwise only the first character is upper-cased: "samsung"
        // becomes "Samsung".
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * The background image of the full-screen quick-menu screens.
     */
    public static int getBackgroundPicture() {
        return R.drawable.quickmenu_background;
    }

    /**
     * Yesterday at 00:00.
     */
    public static Calendar getYesterday() {
        Calendar yesterday = Calendar.getInstance();
        // add on DAY_OF_YEAR carries into month and year, so on 1 January this lands on 31
        // December of the year before.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Zeroing each field below the day gives the start of that day in the default time zone.
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        return yesterday;
    }

    /**
     * Whole weeks from start to end (negative when end is before start).
     */
    public static int getWeeksBetween(Date start, Date end) {
        // Integer division truncates toward zero: 13 days gives 1, 6 days gives 0, and -8 days
        // gives -1, not -2. Neither date may be null.
        return (int) ((end.getTime() - start.getTime()) / MILLIS_PER_WEEK);
    }

    /**
     * Turns html line breaks into new lines.
     */
    public static String replaceBrTags(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("(?i)<br\\s*/?>", "\n");
    }

    /**
     * Loads the first frame of the media at url in the background and shows it in the view.
     */
    public static void retriveVideoFrameFromVideo(final String url, final CustomNetworkImageView imageView) {
        if (url == null || imageView == null) {
            return;
        }
        // The handler is created on the calling thread but bound to the main looper, so the bitmap
        // is set on the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new thread per call, because retrieving a frame blocks and would stall the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap frame = null;
                try {
                    // The empty header map selects the URL form of setDataSource.
                    retriever.setDataSource(url, new HashMap<String, String>());
                    frame = retriever.getFrameAtTime();
                } catch (Exception e) {
                    // Any failure is only logged. frame stays null and nothing is posted, so the
                    // view keeps its current image.
                    e.printStackTrace();
                } finally {
                    try {
                        // release runs in finally, so the retriever is freed on both success and
                        // failure; errors from release itself are ignored.
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                final Bitmap result = frame;
                if (result != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setLocalImageBitmap(result);
                        }
                    });
                }
            }
        }).start();
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Any result other than SUCCESS, such as an update being required, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
