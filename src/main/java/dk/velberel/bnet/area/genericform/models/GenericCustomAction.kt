/*
 * Pairs an action title with an OnGetContainerModelListener, compared by value as a data class.
 */
package dk.velberel.bnet.area.genericform.models

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener

data class GenericCustomAction(
    val actionTitle: String,
    val listener: OnGetContainerModelListener,
)
