/*
 * Turns one JSON feed element into the matching IFeedItem subclass. It reads the "Type" string,
 * maps it to a FeedItemType, and then has a freshly built Gson parse the whole element as the
 * class for that type. Unknown type names give null, and so does a News item that fails to parse.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dk.velberel.bnet.feed.OverviewSubTypeAdapter;

public class FeedItemFactory  {
	
	public FeedItemFactory() {}

    public static IFeedItem getFeedItem(JsonElement jsonObject) {
        JsonObject jobj = jsonObject.getAsJsonObject();
        // A new Gson is built on every call, so the date pattern and adapter apply only to this
        // parse; the pattern has no zone part, so times are read in the device's default time
        // zone.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Needed for OverviewSubType values inside Overview items.
        gsonBuilder.registerTypeAdapter(OverviewSubType.class, new OverviewSubTypeAdapter());
        Gson gson = gsonBuilder.create();
		IFeedItem feedItem = null;
		// Throws if "Type" is missing or is not a string. An unknown type gives a null item,
		// which callers must handle.
		FeedItemType feedItemType = getFeedItemType(jobj.get("Type").getAsString());
		if (feedItemType == null) {
			return null;
		}
        // Only the seven types that getFeedItemType returns are handled here; any other value
        // would leave feedItem null.
        switch (feedItemType) {
            case Activity:
                feedItem = gson.fromJson(jsonObject, ActivityFeedItem.class);

                break;
            case Conference:
                feedItem = gson.fromJson(jsonObject, ConferenceFeedItem.class);
                break;
            case Diary:
                feedItem = gson.fromJson(jsonObject, DiaryFeedItem.class);
                break;
            case MealPlan:
                feedItem = gson.fromJson(jsonObject, MealPlanFeedItem.class);
                break;
            case MediaAlbum:
                feedItem = gson.fromJson(jsonObject, MediaAlbumFeedItem.class);
                break;
            case News:
                // A News parse failure becomes a null item, while parse exceptions for the other
                // types reach the caller.
                try {
                    feedItem = gson.fromJson(jsonObject, NewsFeedItem.class);
                }
                catch (Exception e) {
                    feedItem = null;
                }
                break;
            case Overview:
                feedItem = gson.fromJson(jsonObject, OverviewFeedItem.class);
                break;
		}
		return feedItem;
	}
	
	/**
	 * Maps a server type name to its enum constant by exact, case-sensitive string match, so
	 * "news" gives null and a null argument throws.
	 */
	public static FeedItemType getFeedItemType(String feedType) {
		switch (feedType) {
		case "Activity":
			return FeedItemType.Activity;
		case "Overview":
			return FeedItemType.Overview;
		case "News":
			return FeedItemType.News;
		case "Diary":
			return FeedItemType.Diary;
		case "MealPlan":
			return FeedItemType.MealPlan;
		case "MediaAlbum":
			return FeedItemType.MediaAlbum;
            case "Conference":
                return FeedItemType.Conference;
		default:
			break;
		}
		return null;	
	}


}
