/*
 * Holds one child's id, whether that child has an unread message, and the text and date string of
 * its last message, all set by the constructor.
 */
package dk.velberel.bnet.contactbook.models;

public class ChildMessageDataDtm {
    public int ChildId;
    public boolean HasUnreadMessage;
    public String LastMessage;
    public String LastMessageDate;

    public ChildMessageDataDtm(int childId, boolean hasUnreadMessage, String lastMessage, String lastMessageDate) {
        this.ChildId = childId;
        this.HasUnreadMessage = hasUnreadMessage;
        this.LastMessage = lastMessage;
        this.LastMessageDate = lastMessageDate;
    }
}
