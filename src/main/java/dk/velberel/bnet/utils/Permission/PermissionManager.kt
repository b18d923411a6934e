/*
 * Checks and requests Android runtime permissions for location, background location and Bluetooth
 * scanning from an Activity. It also reports whether a permission is granted, needs a rationale,
 * or is declared in the manifest. The request helpers are Context extensions in the companion, and
 * each makes at most one requestPermissions call with the caller's request code. The user's answer
 * then arrives in that Activity's onRequestPermissionsResult under that code. No state is kept
 * between calls.
 */
package dk.velberel.bnet.utils.Permission

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionManager {


    companion object {

        @JvmStatic
        @TargetApi(Build.VERSION_CODES.P)
        fun Context.checkLocationPermissionAPI28(activity: Activity,locationRequestCode: Int) {
            // Asks only when fine location is missing, so an already granted permission sends no
            // request and no callback.
            if(!checkSinglePermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),locationRequestCode);
            }
        }

        @JvmStatic
        @TargetApi(Build.VERSION_CODES.R)
        fun Context.checkBluetoothScanPermission(activity: Activity,backgroundLocationRequestCode: Int) {
            // Requests on every call with no prior grant check, so the system answers each time.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.BLUETOOTH_SCAN),backgroundLocationRequestCode);
        }

        @JvmStatic
        @TargetApi(Build.VERSION_CODES.R)
        fun Context.checkBackgroundLocationPermissionAPI30(activity: Activity,backgroundLocationRequestCode: Int) {
            // Background location is granted only on top of fine location, so fine is asked for first.
            val permission = if (checkSinglePermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) Manifest.permission.ACCESS_BACKGROUND_LOCATION else Manifest.permission.ACCESS_FINE_LOCATION
            ActivityCompat.requestPermissions(activity, arrayOf(permission),backgroundLocationRequestCode);
        }

        @JvmStatic
        @TargetApi(Build.VERSION_CODES.Q)
        fun Context.checkLocationPermissionAPI29(activity: Activity,locationRequestCode: Int) {
            // If either permission is missing, both are asked for together in one request.
            if(!checkSinglePermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
               !checkSinglePermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION),locationRequestCode);
            }
        }

        /**
         * Compares against PERMISSION_GRANTED, checked through the receiver Context.
         */
        private fun Context.checkSinglePermission(context: Context,permission:String):Boolean{
            return ContextCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_GRANTED

        }

        @JvmStatic
        fun isPermissionGranted(context: Context,permission: String):Boolean{
            return if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED){
                true
            }else{
                ContextCompat.checkSelfPermission(context, permission)
                false
            }
        }

        @JvmStatic
        fun shouldShowRatinalForPermission(activity: Activity, permission:String):Boolean{
            // True after an earlier denial the user did not mark as final; false before the first
            // request.
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
        }

        @JvmStatic
        fun doesPermissionExistInManifest(context:Context,permissions: List<String>):Boolean{
            // requestedPermissions is null when the manifest declares none, hence orEmpty below.
            val requestedPermissions = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            if(permissions.isEmpty()) return false
            // intersect yields a set, so duplicates fail: [CAMERA, CAMERA] gives size 1 against 2
            // and returns false.
            if(requestedPermissions.orEmpty().intersect(permissions).size == permissions.size){
                return true
            }
            return false
        }


    }

}
