package dk.velberel.bnet.area.genericform.models.inputvalidation

/**
 * The kind of character a validated position accepts.
 */
enum class CharInputType {
    /**
     * There are only two classes and no "any character" value.
     */
    Numeric,
    NonNumeric
}
