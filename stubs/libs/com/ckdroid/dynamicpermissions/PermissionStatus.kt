/*
 * Stand-in for the status enum of ckdroid dynamicpermissions (not served by any registry here).
 */
package com.ckdroid.dynamicpermissions

enum class PermissionStatus {
    /** Every permission asked for is granted. */
    ALLOWED,
    /** Not granted yet; the system dialog has been asked for. */
    NOT_GIVEN,
    /** Refused with "don't ask again": only the app's settings screen can grant it now. */
    DENIED_PERMANENTLY
}
