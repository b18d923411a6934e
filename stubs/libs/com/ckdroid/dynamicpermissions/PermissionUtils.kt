/*
 * Stand-in for ckdroid dynamicpermissions, a library that no registry here serves. It keeps only
 * what the app calls: checkAndRequestPermissions(activity, permission(s), requestCode, flag) checks
 * the runtime permissions with Android's own calls, asks for the missing ones and reports the
 * outcome as a PermissionResult.
 */
package com.ckdroid.dynamicpermissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionUtils {

    companion object {
        /** Remembers which permissions have been asked for, to tell "never asked" from "don't ask again". */
        private const val ASKED_PREFS = "dynamic_permissions_asked"

        fun checkAndRequestPermissions(activity: Activity?, permission: String, requestCode: Int, flag: Boolean): PermissionResult {
            return checkAndRequestPermissions(activity, listOf(permission), requestCode, flag)
        }

        /**
         * ALLOWED when every permission is granted. DENIED_PERMANENTLY when one was asked for before
         * and Android no longer offers a rationale for it (the user chose "don't ask again"), so no
         * system dialog would appear. Otherwise the missing permissions are requested with
         * [requestCode] (the answer arrives in onRequestPermissionsResult) and NOT_GIVEN is
         * returned at once. The app passes false as [flag] everywhere; the stand-in does not read it.
         */
        @Suppress("UNUSED_PARAMETER")
        fun checkAndRequestPermissions(activity: Activity?, permissions: List<String>, requestCode: Int, flag: Boolean): PermissionResult {
            if (activity == null) {
                return PermissionResult(PermissionStatus.NOT_GIVEN)
            }
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) {
                return PermissionResult(PermissionStatus.ALLOWED)
            }
            val asked = activity.getSharedPreferences(ASKED_PREFS, Context.MODE_PRIVATE)
            if (missing.any { asked.getBoolean(it, false) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
                return PermissionResult(PermissionStatus.DENIED_PERMANENTLY)
            }
            val editor = asked.edit()
            missing.forEach { editor.putBoolean(it, true) }
            editor.apply()
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
            return PermissionResult(PermissionStatus.NOT_GIVEN)
        }
    }
}
