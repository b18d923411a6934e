/*
 * Common base for feed entries, holding the fields shared by every item type and implementing
 * IFeedItem. Gson fills the annotated fields from the JSON key named in each annotation.
 * Subclasses add their type-specific fields. The class is Serializable, so an item can be passed
 * as a whole object.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.translation.Translated;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FeedItem implements IFeedItem, Serializable {

    @SerializedName("Content")
    public String content;
    @SerializedName("HasMore")
    public boolean hasMore;
    @SerializedName("PublishDate")
    public Date publishDate;
    @SerializedName("Recipients")
    public List<Recipients> recipients;
    @SerializedName("RecipientUserIds")
    public int[] recipientUserIds;
    @SerializedName("Title")
    public String title;
    /**
     * Read from the same "Type" key that FeedItemFactory uses to choose the subclass.
     */
    @SerializedName("Type")
    public FeedItemType feedType;
    @SerializedName("Teaser")
    public String teaser;
    @SerializedName("Media")
    public List<MediaItem> mediaItems;
    /**
     * These three fields have no annotation, so Gson matches them only to JSON keys spelled
     * exactly like the field names.
     */
    public Translated translated;
    public String additionalContent;
    /**
     * Stays 0 unless it is assigned after parsing or the JSON has a key with this exact name.
     */
    public int preferedUserId = 0;

    @Override
    public String getContent() {
        // Falls back from content to teaser to the empty string; content null with teaser "Hi"
        // gives "Hi", and both null gives "", so this never returns null.
        return content == null ? teaser==null?"": teaser : content;
    }

    @Override
    public FeedItemType getFeedType() {
        return feedType;
    }

    @Override
    public boolean getHasMore() {
        return hasMore;
    }

    @Override
    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    @Override
    public Date getPublishDate() {
        return publishDate;
    }

    @Override
    public List<Recipients> getRecipients() {
        return recipients;
    }

    @Override
    public String getTeaser() {
        return teaser;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setFeedItemType(FeedItemType feedType) {
        this.feedType = feedType;
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void setPublishDate(Date date) {
        publishDate = date;
    }

    @Override
    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }


}
