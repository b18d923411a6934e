/*
 * Stand-in for the result type of ckdroid dynamicpermissions (not served by any registry here):
 * the outcome of one PermissionUtils.checkAndRequestPermissions call.
 */
package com.ckdroid.dynamicpermissions

class PermissionResult(val finalStatus: PermissionStatus)
