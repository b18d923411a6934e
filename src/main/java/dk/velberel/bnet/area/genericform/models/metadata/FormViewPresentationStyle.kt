/*
 * Presentation style used by the date and dropdown metadata, matched from JSON by name.
 */
package dk.velberel.bnet.area.genericform.models.metadata

enum class FormViewPresentationStyle {
    singleLine,
    multipleLines
}
