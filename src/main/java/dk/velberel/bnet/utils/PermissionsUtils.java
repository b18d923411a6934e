/*
 * Static helpers that check Android runtime permissions and ask for them through ActivityCompat,
 * passing request codes that come back to the activity's permission-result callback.
 * hasPermissions only checks. The request methods check first and start a request only when the
 * permission is not granted. Their boolean result says whether the permission was already held;
 * the user's answer arrives later through the callback. In each request method, both branches of
 * the rationale check request the same permission.
 */
package dk.velberel.bnet.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsUtils {

    /**
     * These request codes are echoed back to the activity's onRequestPermissionsResult, where they
     * identify which request finished.
     */
    public static final int REQUEST_PERMISSION_MULTIPLE = 0;
    public static final int REQUEST_PERMISSION_CAMERA = 1;
    public static final int REQUEST_PERMISSION_LOCATION = 2;
    public static final int REQUEST_WRITE_EXTERNAL = 3;
    public enum RequestType {

        Manifest,
        REQUEST_PERMISSION_CAMERA,
        REQUEST_PERMISSION_LOCATION,
        REQUEST_WRITE_EXTERNAL
    }
    /**
     * Returns true below Android M, where permissions are granted at install time. It also returns
     * true when context or permissions is null, or for an empty array. Otherwise it returns false
     * at the first permission not granted; for example, CAMERA granted but ACCESS_FINE_LOCATION
     * denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns nothing. The caller learns the outcome only from the result callback with code
     * REQUEST_PERMISSION_CAMERA.
     */
    public static void requestCameraPermission(Activity activity){
        // If the permission has not been granted, request permission
        int permissionCheckCamera = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);

        if(PackageManager.PERMISSION_GRANTED != permissionCheckCamera){
            boolean is_sensitive = ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA);
            //----REQUEST PERMISSION-----
            if(is_sensitive){
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_PERMISSION_CAMERA);
            }else{
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_PERMISSION_CAMERA);
            }
        }else{
            System.out.println("requestCameraPermission() PERMISSION ALREADY GRANTED");
        }
    }

    /**
     * Returns true only when ACCESS_FINE_LOCATION is already granted. Every path shows a toast,
     * including the already-granted path.
     */
    public static boolean requestLocationPermission(Activity activity, String context) {
        //Step 1 :  Check if User have enabled location for current APPLICATION
        int permissionCheckLocation = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        //If permission is not granted, check if alert_needs to be shown to user.
        if(PackageManager.PERMISSION_GRANTED != permissionCheckLocation){
            boolean alert_user = ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
            // If the permission has not been granted, request permission
            if(alert_user){
                // In the rationale case the toast is shown before the system dialog, and in the
                // other case it is shown after the request.
                Toast.makeText(activity, "LOCATION permission is needed to display location info ", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION_LOCATION);

            } else{
                //Ask User for Permission
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION_LOCATION);
                Toast.makeText(activity, "REQUEST LOCATION PERMISSION", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        else{
            Toast.makeText(activity, "Permission already granted", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * Works for any permission string, but always passes REQUEST_PERMISSION_CAMERA as the request
     * code. To tell results apart, the callback has to look at the permissions array.
     */
    public static boolean requestPermission(Activity activity, String type, String context){
        //Step 1 :  Check if User have enabled the given permission for current APPLICATION
        int permissionCheckLocation = ContextCompat.checkSelfPermission(activity, type);
        //If permission is not granted, check if alert_needs to be shown to user.
        if(PackageManager.PERMISSION_GRANTED != permissionCheckLocation){
            boolean alert_user = ActivityCompat.shouldShowRequestPermissionRationale(activity, type);
            // If the permission has not been granted, request permission
            if(alert_user){

                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{type},
                        REQUEST_PERMISSION_CAMERA);

            } else{
                //Ask User for Permission
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{type},
                        REQUEST_PERMISSION_CAMERA);
            }
            return false;
        }
        else{
            return true;
        }
    }

    // Always returns null; the looked-up type is not used.
    public RequestType getRequestType(String type){
        // A null type throws NullPointerException, because switching on a String calls its
        // hashCode.
        switch(type){
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                RequestType.valueOf("REQUEST_PERMISSION_CAMERA");
                break;
        }
        return null;
    }
}
