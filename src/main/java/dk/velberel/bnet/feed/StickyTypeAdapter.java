/*
 * Picks the concrete sticky class for a JSON object from its stickyType value, then parses the
 * whole object again as that class. Both parses use one Gson built per call with a
 * second-precision date format and no registered adapters, so this deserializer is not called
 * again from inside itself. A missing or unmatched sticky type gives null.
 */
package dk.velberel.bnet.feed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import dk.velberel.bnet.feed.model.stickies.NorneRexCovid19;
import dk.velberel.bnet.feed.model.stickies.StickyCareRequirementRsvp;
import dk.velberel.bnet.feed.model.stickies.StickyContactBook;
import dk.velberel.bnet.feed.model.stickies.StickyContractSigning;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyIncompleteIndexCard;
import dk.velberel.bnet.feed.model.stickies.StickyParentSurvey;
import dk.velberel.bnet.feed.model.stickies.StickySurvey;
import dk.velberel.bnet.feed.model.stickies.StickyUnreadMail;
import dk.velberel.bnet.feed.model.stickies.StickyVoucher;

import java.lang.reflect.Type;

public class StickyTypeAdapter implements JsonDeserializer<StickyFeedItem> {

    @Override
    public StickyFeedItem deserialize(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context) throws JsonParseException {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = gsonBuilder.create();
        // Parsed as StickyCareRequirementRsvp only to read stickyType; the rest of this object is
        // thrown away, and the JSON is parsed a second time below.
        StickyCareRequirementRsvp itemType = gson.fromJson(json, StickyCareRequirementRsvp.class);
        final StickyFeedItem.StickyType stickyType = itemType.stickyType;

        // Gson sets an enum field to null when the JSON name matches no constant, so unknown
        // sticky types end here as well as absent ones.
        if (stickyType == null)
            return null;

        switch (stickyType) {

            case CareRequirementRsvp:
                return gson.fromJson(json, StickyCareRequirementRsvp.class);

            case IncompleteIndexCard:
                return gson.fromJson(json, StickyIncompleteIndexCard.class);

            case UnreadMail:
                return gson.fromJson(json, StickyUnreadMail.class);

            case Survey:
                return gson.fromJson(json, StickySurvey.class);

            case ContactBook:
                return gson.fromJson(json, StickyContactBook.class);

            case VoucherExpiration:
                return gson.fromJson(json, StickyVoucher.class);

            case ContractToSign:
                return gson.fromJson(json, StickyContractSigning.class);

            case CovidTestReminder:
                return gson.fromJson(json, NorneRexCovid19.class);
            case ParentSurvey:
                return gson.fromJson(json, StickyParentSurvey.class);
        }

        // Reached by StickyType constants that have no case in the switch.
        return null;
    }
}
