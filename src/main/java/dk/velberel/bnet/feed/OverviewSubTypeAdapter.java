/*
 * Turns an overview subtype object into its concrete class in two passes. A first parse into the
 * base OverviewSubType reads the Type discriminator, then the same JSON is parsed again as the
 * class that Type names. Only three Type values are handled; any other value, a missing Type or a
 * failed health-status parse gives null.
 */
package dk.velberel.bnet.feed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.model.overview.HealthStatusModel;
import dk.velberel.bnet.feed.model.overview.NemTjekIndEntry;
import dk.velberel.bnet.feed.model.overview.SleepRegistration;

import java.lang.reflect.Type;

/**
 * Used to parse Overview subtypes.
 * Take note the OverviewSubSubType or the item descendant has to be added so the parse method can parse it correcly
 */
public class OverviewSubTypeAdapter implements JsonDeserializer<OverviewSubType> {

    @Override
    public OverviewSubType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        GsonBuilder gsonBuilder = new GsonBuilder();
        // This Gson has no adapters registered, so parsing the base class here does not call this
        // deserializer again. NemTjekIndEntry is parsed with it unchanged, using Gson's default
        // date handling.
        Gson gson = gsonBuilder.create();
        OverviewSubType OverviewSubType = gson.fromJson(json, OverviewSubType.class);


        if (OverviewSubType == null || OverviewSubType.Type == null)
            return null;

        switch(OverviewSubType.Type){
            case NemTjekIndEntry:
                return gson.fromJson(json, NemTjekIndEntry.class);

            case SleepRegistration:
                    try {
                        // Sleep registrations are parsed to whole seconds; any fractional-second
                        // digits after the seconds field are ignored.
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        gson = gsonBuilder.create();
                        return gson.fromJson(json, SleepRegistration.class);
                    } catch (JsonSyntaxException e) {
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        gson = gsonBuilder.create();
                        return gson.fromJson(json, SleepRegistration.class);
                    }

            case HealthStatus:
                try {
                    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    gson = gsonBuilder.create();
                    HealthStatusModel healthStatusModel = gson.fromJson(json, HealthStatusModel.class);
                    // ChildId is copied into UserId, so code reading UserId on a health status
                    // gets the child's id.
                    healthStatusModel.UserId = healthStatusModel.ChildId;
                    return healthStatusModel;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return null;
    }

}
