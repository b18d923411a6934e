/*
 * Attachment whose Id maps to the JSON key AttachmentId through Gson.
 */
package dk.velberel.bnet.models;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.BaseAttachment;

public class PostAttachment extends BaseAttachment {
    @SerializedName("AttachmentId")
    public int Id;
}
