/*
 * Plain data model for an activity feed entry, filled by Gson from the server's JSON. Annotated
 * fields are read from the key named in the annotation. Unannotated fields such as ActivityId are
 * read from the key that exactly matches the field name. The attachments array is exposed through
 * IAttachmentFeedItem, so callers can read attachments the same way for any item type that has
 * them.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ActivityFeedItem extends FeedItem implements IAttachmentFeedItem {

    /**
     * Gson uses the implicit no-arg constructor, so this initializer runs first and a missing
     * "Replies" key leaves an empty array instead of null.
     */
    @SerializedName("Replies")
    public Replies[] Replies = {};
    public int ActivityId;
    @SerializedName("EndTime")
    public Date endTime;
    @SerializedName("StartTime")
    public Date startTime;

    @SerializedName("MaxParticipantCount")
    public int maxParticipantCount;

    @SerializedName("AnswerRequired")
    public boolean answerRequired;

    @SerializedName("EnableComments")
    public boolean enableComments;

    public int[] EligibleParticipantIds;
    public boolean EnableParticipantCount;
    @SerializedName("ParticipantSpotsLeft")
    public int participantSpotsLeft;

    /**
     * Parsed with the date pattern that FeedItemFactory sets on its Gson builder.
     */
    @SerializedName("ResponseDeadline")
    public Date responseDeadline;

    @SerializedName("Attachments")
    public FeedAttachment[] attachments;

    @Override
    public FeedAttachment[] getAttachments() {
        return attachments;
    }

    public Date getEndTime() {
        return endTime;
    }
    public Date getStartTime() {
        return startTime;
    }
    public boolean isAnswerRequired() {
        return answerRequired;
    }
    public boolean isEnableComments() {
        return enableComments;
    }

    public void setAnswerRequired(boolean answerRequired) {
        this.answerRequired = answerRequired;
    }
    public void setEnableComments(boolean enableComments) {
        this.enableComments = enableComments;
    }
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

}
