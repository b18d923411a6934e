/*
 * Groups Android manifest permissions into named sets and maps one permission string back to the
 * set it belongs to.
 */
package dk.velberel.bnet.utils.Permission

import android.Manifest

sealed class Permission(val permissions: Array<String>) {
    /**
     * Holds one storage and one location permission, so it overlaps both Storage and Location.
     */
    object MandatoryForFeatureOne : Permission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION))
    object Storage : Permission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
    object Camera : Permission(arrayOf(Manifest.permission.CAMERA))
    object Location : Permission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))

    companion object {
        /**
         * Only Storage, Location or Camera can come back, never MandatoryForFeatureOne; any other
         * string, such as BLUETOOTH_SCAN, throws IllegalArgumentException.
         */
        fun from(permission: String) = when (permission) {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> Storage
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> Location
            Manifest.permission.CAMERA -> Camera
            else -> throw IllegalArgumentException("Unknown permission: $permission")
        }
    }
}
