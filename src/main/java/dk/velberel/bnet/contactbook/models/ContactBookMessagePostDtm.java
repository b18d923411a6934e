/*
 * Serializable outgoing message body carrying the message text, chat id and institution id, plus
 * an optional thread comment id set after construction.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactBookMessagePostDtm implements Serializable {
    public String Message;

    /**
     * Serialized under the key chatid, so the value passed as childId is sent as the chat id.
     */
    @SerializedName("chatid")
    public String ChildId;
    public String InstitutionId;

    public ContactBookMessagePostDtm(String message, String childId, String institution) {
        Message = message;
        ChildId = childId;
        InstitutionId = institution;
    }


    public String getThreadCommentId() {
        return ThreadCommentId;
    }

    public void setThreadCommentId(String threadCommentId) {
        ThreadCommentId = threadCommentId;
    }

    public String ThreadCommentId;
}
