/*
 * Chooses the concrete feed item class for each JSON object by its "Type" string, then parses the
 * whole object as that class. A Gson is built on every call with a second-precision date format
 * and OverviewSubTypeAdapter registered, so overview subtypes nested in an item go through that
 * adapter. An unmatched type, a type with no case and a news item that fails to parse all give
 * null instead of failing the whole parse, so callers collecting items can get nulls.
 */
package dk.velberel.bnet.feed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.DiaryFeedItem;
import dk.velberel.bnet.feed.model.FeedItemFactory;
import dk.velberel.bnet.feed.model.FeedItemType;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaAlbumFeedItem;
import dk.velberel.bnet.feed.model.NewsFeedItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.OverviewSubType;

import java.lang.reflect.Type;

/**
 * Used to parse IFeedItem with the GSON library.
 */
public class IFeedItemTypeAdapter implements JsonDeserializer<IFeedItem> {

    @Override
    public IFeedItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // A fresh builder on each call. The Gson it makes knows only this date format and
        // OverviewSubTypeAdapter, so nested fields use these settings rather than those of the
        // Gson that invoked this deserializer, and this deserializer is not re-entered for the
        // item itself.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gsonBuilder.registerTypeAdapter(OverviewSubType.class, new OverviewSubTypeAdapter());
        Gson gson = gsonBuilder.create();
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, such
        // as an array or a bare string.
        JsonObject jObject = json.getAsJsonObject();
        // The "Type" value must exactly match a FeedItemType constant name. A missing field throws;
        // an unknown name gives a null item.
        String feedItemTypeString = jObject.get("Type").getAsString();
        FeedItemType feedItemType = FeedItemFactory.getFeedItemType(feedItemTypeString);
        if (feedItemType == null) {
            return null;
        }

        switch (feedItemType) {
            case Diary:
                return gson.fromJson(json, DiaryFeedItem.class);
            case News:
                // A news item that fails to parse is skipped
                try {
                    return gson.fromJson(json, NewsFeedItem.class);
                } catch (Exception e) {
                    return null;
                }
            case Activity:
                return gson.fromJson(json, ActivityFeedItem.class);
            case MealPlan:
                return gson.fromJson(json, MealPlanFeedItem.class);
            case MediaAlbum:
                return gson.fromJson(json, MediaAlbumFeedItem.class);
            case Conference:
                return gson.fromJson(json, ConferenceFeedItem.class);
            case Overview:
                return gson.fromJson(json, OverviewFeedItem.class);
            // Reached by FeedItemType constants that have no case above.
            default:
                return null;
        }

    }
}
