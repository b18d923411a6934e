/*
 * Gson model for one post in a child's contact book thread, covering the publish date, the
 * publisher's id, name and employee flag, and the portrait, message and attachments read from
 * JSON. The date string, bitmap list, isLastMessage flag and translated field carry no @Expose
 * annotation. Callers fill these in after parsing, and Gson set to honour Expose leaves them
 * alone.
 */
package dk.velberel.bnet.contactbook.models;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.translation.Translated;
import dk.velberel.bnet.reuseable.GenericMedia;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactBookMessagePost {
    @SerializedName("PublishDate")
    @Expose
    private Date publishDateTime;

    @SerializedName("PublishedById")
    @Expose
    private Integer publishedById;


    @SerializedName("Portrait")
    @Expose
    public GenericMedia portrait;

    public Translated translated;

    public Integer getPublishedById() {
        return publishedById;
    }

    @SerializedName("PublisherIsEmployee")
    @Expose
    private Boolean publisherIsEmployee;

    @SerializedName("PublisherName")
    @Expose
    private String publisherName;

    @SerializedName("Attachments")
    @Expose
    private List<ContactBookMessageAttachment> contactBookMessageAttachment = null;

    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * Formatted publish date supplied by callers through setPublishDateString; nothing here
     * derives it from publishDateTime.
     */
    private String publishDateString;
    private List<Bitmap> customBitmapList;
    /**
     * Plain public flag that stays false unless a caller sets it.
     */
    public boolean isLastMessage = false;

    /**
     * Returns null when the JSON had no Attachments, since the field starts null.
     */
    public List<ContactBookMessageAttachment> getAttachments() {
        return contactBookMessageAttachment;
    }

    /**
     * Creates an empty list on first access so callers can add bitmaps without a null check. Later
     * calls return that same list until setCustomBitmapList replaces it.
     */
    public List<Bitmap> getCustomBitmapList() {
        if (customBitmapList == null)
            customBitmapList = new ArrayList<Bitmap>();
        return customBitmapList;
    }

    public String getMessage() {
        return message;
    }


    public String getPublishDateString() {
        return publishDateString;
    }

    public Date getPublishDateTime() {
        return publishDateTime;
    }


    public Boolean getPublisherIsEmployee() {
        return publisherIsEmployee;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setAttachments(List<ContactBookMessageAttachment> contactBookMessageAttachment) {
        this.contactBookMessageAttachment = contactBookMessageAttachment;
    }

    public void setCustomBitmapList(List<Bitmap> customBitmapList) {
        this.customBitmapList = customBitmapList;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    public void setPublishDateString(String publishDateString) {
        this.publishDateString = publishDateString;
    }

    public void setPublishDateTime(Date publishDateTime) {
        this.publishDateTime = publishDateTime;
    }

    public void setPublishedById(Integer publishedById) {
        this.publishedById = publishedById;
    }

    public void setPublisherIsEmployee(Boolean publisherIsEmployee) {
        this.publisherIsEmployee = publisherIsEmployee;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

}
