package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.JsonAdapter;

import dk.velberel.bnet.feed.IFeedItemTypeAdapter;

import java.util.Date;
import java.util.List;

/**
 * A feed entry of any type. Gson reads it through IFeedItemTypeAdapter, which picks the concrete
 * class from the "Type" field.
 */
@JsonAdapter(IFeedItemTypeAdapter.class)
public interface IFeedItem {

    /**
     * The annotation makes Gson route every IFeedItem value, including InitFeedItem.FeedItems,
     * through IFeedItemTypeAdapter. A new implementation must be one that adapter builds.
     */
    String getContent();

    void setContent(String content);

    FeedItemType getFeedType();

    void setFeedItemType(FeedItemType feedType);

    boolean getHasMore();

    void setHasMore(boolean hasMore);

    List<MediaItem> getMediaItems();

    Date getPublishDate();

    void setPublishDate(Date date);

    List<Recipients> getRecipients();

    String getTeaser();

    void setTeaser(String teaser);

    String getTitle();

    void setTitle(String title);
}
