/*
 * Holds an icon's source type, visibility (default 0), optional drawable id and media fields.
 */
package dk.velberel.bnet.area.genericform.models

data class IconDefinition(

    val type: Type,
    val iconVisibility: Int = 0,
    val drawableId: Int? = null,
    val mediaSource: String?,
    val mediaId: String?

) {
    enum class Type {
        LOCAL,
        SERVER
    }
}
