package dk.velberel.bnet.area.genericform.models.inputvalidation

/**
 * What a character rule does at its position: insert a fixed character or validate the typed one.
 */
enum class CharActionType {
    Insert,
    /**
     * A CharInputType applies only to Validate positions, as its own comment says.
     */
    Validate
}
