package dk.velberel.bnet.contactbook.models;

/**
 * Answer of posting a contact book message: the id of the new thread comment, to which the
 * message's files are then attached.
 */
public class ThreadIdContainer {
    /**
     * The name must match the JSON key, because Gson reads it by field name.
     */
    public String ThreadCommentId;
}
