/*
 * Callback with no arguments for selecting a generic custom action.
 */
package dk.velberel.bnet.area.genericform.interfaces

interface OnGenericCustomAction {
    fun genericActionSelected()
}
