/*
 * Gson model for one day of the calendar answer. The Day value becomes day, and the CalendarItems
 * array goes through CalendarItemsDeserializer. That reader takes each object's ItemType name,
 * asks itemClass for the matching BaseCalendarItem subclass and lets the Gson context fill that
 * class. Entries whose type is missing or is not a constant name fall back to CalendarDayItem and
 * are marked Unknown.
 */
package dk.velberel.bnet.calendar.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.calendar.models.typeitems.AbsenceCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.ActivityCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.CalendarDayItem;
import dk.velberel.bnet.calendar.models.typeitems.CheckInCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DailyMessageCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DiaryCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.HealthStatusCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.InstitutionHolidayCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.InvitationCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.MealPlanDayCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.ParentDialogCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.PlayDateCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SectionCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SleepRegistrationCalendarItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One day of the calendar answer with the entries of that day. Each entry is parsed into the
 * subclass its ItemType names.
 */
public class CalendarDay {

    @SerializedName("Day")
    public Date day;

    @SerializedName("CalendarItems")
    @JsonAdapter(CalendarItemsDeserializer.class)
    public List<BaseCalendarItem> calendarItems;

    /**
     * Class of the entries of one ItemType; unknown or missing types give CalendarDayItem.
     */
    private static Class<? extends BaseCalendarItem> itemClass(CalendarItemType type) {
        // A null type comes from the deserializer when ItemType is absent, is not a primitive, or
        // is not an exact constant name; such entries get the plain CalendarDayItem.
        if (type == null) return CalendarDayItem.class;
        switch (type) {
            case Absence:
                return AbsenceCalendarItem.class;
            case Activity:
                return ActivityCalendarItem.class;
            case CheckinStatus:
                return CheckInCalendarItem.class;
            case DailyMessage:
                return DailyMessageCalendarItem.class;
            case Diary:
                return DiaryCalendarItem.class;
            case HealthStatus:
                return HealthStatusCalendarItem.class;
            case InstitutionHoliday:
                return InstitutionHolidayCalendarItem.class;
            case Invitation:
                return InvitationCalendarItem.class;
            case MealPlan:
                return MealPlanDayCalendarItem.class;
            case ParentDialog:
                return ParentDialogCalendarItem.class;
            case Playdate:
                return PlayDateCalendarItem.class;
            case SectionHeader:
                return SectionCalendarItem.class;
            case SleepRegistration:
                return SleepRegistrationCalendarItem.class;
            // Unknown itself lands here, as would any constant added to CalendarItemType without a
            // case above.
            default:
                return CalendarDayItem.class;
        }
    }

    /**
     * Reads the entry list, choosing each entry's class by its ItemType. An ItemType the app does
     * not know is read as Unknown.
     */
    public static class CalendarItemsDeserializer implements JsonDeserializer<List<BaseCalendarItem>> {
        @Override
        public List<BaseCalendarItem> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            List<BaseCalendarItem> items = new ArrayList<>();
            // Anything other than an array, such as an object or a string, yields an empty list
            // rather than an exception.
            if (json == null || !json.isJsonArray()) {
                return items;
            }
            JsonArray array = json.getAsJsonArray();
            for (JsonElement element : array) {
                // Non-object elements such as numbers or nulls are dropped, so the list can be
                // shorter than the array.
                if (!element.isJsonObject()) continue;
                JsonObject object = element.getAsJsonObject();
                CalendarItemType type = null;
                JsonElement typeElement = object.get("ItemType");
                // Matching is by exact, case-sensitive constant name: "Diary" gives Diary, while
                // "diary", a number such as 5 (read as the string "5") or a JSON null all leave
                // type at null.
                if (typeElement != null && typeElement.isJsonPrimitive()) {
                    try {
                        type = CalendarItemType.valueOf(typeElement.getAsString());
                    } catch (IllegalArgumentException e) {
                        type = null;
                    }
                }
                // The context parses the object into the chosen subclass, e.g. an entry with
                // ItemType "Absence" becomes an AbsenceCalendarItem with its AbsenceType filled.
                BaseCalendarItem item = context.deserialize(object, itemClass(type));
                if (type == null) {
                    // Set after parsing, so an entry without a recognised type carries Unknown
                    // rather than whatever Gson put into the field from the unreadable name.
                    item.itemType = CalendarItemType.Unknown;
                }
                items.add(item);
            }
            return items;
        }
    }
}
