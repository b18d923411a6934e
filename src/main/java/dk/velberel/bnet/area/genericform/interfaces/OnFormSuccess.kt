/*
 * Callback with no arguments, invoked when a form succeeds.
 */
package dk.velberel.bnet.area.genericform.interfaces

interface OnFormSuccess {
    fun onFormSuccess()
}
