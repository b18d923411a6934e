/*
 * Gson model for one child entry in the contact book list, with each field mapped to its JSON key
 * by @SerializedName and marked @Expose. Display values are derived rather than read from stored
 * fields. The name comes from the localized title, and the portrait URL is built from the portrait
 * media through UrlHandler's placeholder map. Unread state, last message and last message date
 * have setters so callers can update the item after it is parsed.
 */
package dk.velberel.bnet.contactbook.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.reuseable.GenericMedia;
import dk.velberel.bnet.reuseable.GenericText;

import java.util.Date;
import java.util.HashMap;

public class ContactBookChildItem {

    @SerializedName("Title")
    @Expose
    private GenericText title;

    /**
     * Resolves the name through the title's localized text, so it throws a NullPointerException
     * when the JSON had no Title. The name field set by setName is not read here.
     */
    public String getName(Context context) {
        return title.getText(context);
    }

    @SerializedName("Portrait")
    @Expose
    private GenericMedia media;

    public String getPortraitUrl() {
        // Fills the ObjectId and NemBornMediaType placeholders from the portrait's media id and
        // source, then formats MEDIA_IMAGE_URL with them. A missing Portrait makes this throw
        // before any URL is built.
        HashMap<UrlHandler.FormatTypes, String> placeholderMap = UrlHandler.getPlaceholderMap();
        placeholderMap.put(UrlHandler.FormatTypes.ObjectId, media.getMediaId());
        placeholderMap.put(UrlHandler.FormatTypes.NemBornMediaType, media.getMediaSource());
        return UrlHandler.RequestPath.MEDIA_IMAGE_URL.getFormattedUrl(placeholderMap);
    }

    @SerializedName("Subtitle")
    @Expose
    public GenericText subtitle;


    @SerializedName("ExcludedFromGroup")
    @Expose
    public Boolean excludedFromGroup;

    public Boolean getHasUnreadMessage() {
        return hasUnreadMessage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setHasUnreadMessage(Boolean hasUnreadMessage) {
        this.hasUnreadMessage = hasUnreadMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }


    /**
     * Only stores the value, because getPortraitUrl rebuilds the URL from the media and never
     * reads this field.
     */
    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    @SerializedName("ObjectId")
    @Expose
    private Integer objectId;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("PortraitUrl")
    @Expose
    private String portraitUrl;

    @SerializedName("HasUnreadMessage")
    @Expose
    private Boolean hasUnreadMessage;

    @SerializedName("LastMessage")
    @Expose
    private String lastMessage;

    @SerializedName("LastMessageDate")
    @Expose
    private Date lastMessageDate;

    /**
     * The JSON key InstitutionId maps to siteId and ChatId maps to threadId, so these names differ
     * from the keys.
     */
    @SerializedName("InstitutionId")
    @Expose
    public String siteId;

    @SerializedName("ChatId")
    @Expose
    public String threadId;

    /**
     * No args constructor for use in serialization
     */
    public ContactBookChildItem() {
    }

    /**
     * Sets every private field directly, while the public subtitle and excludedFromGroup fields
     * stay null.
     */
    public ContactBookChildItem(Integer objectId, String name, String portraitUrl, Boolean hasUnreadMessage, String lastMessage, Date lastMessageDate, String siteId, String threadId, GenericText title, GenericMedia media) {
        super();
        this.objectId = objectId;
        this.name = name;
        this.portraitUrl = portraitUrl;
        this.hasUnreadMessage = hasUnreadMessage;
        this.lastMessage = lastMessage;
        this.lastMessageDate = lastMessageDate;
        this.siteId = siteId;
        this.threadId = threadId;
        this.title = title;
        this.media = media;
    }

}
