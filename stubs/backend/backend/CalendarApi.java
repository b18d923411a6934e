package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

/**
 * The calendar: every day of an asked range with the seeded calendar items of the
 * parent's children that fall on it, and the children's absences (illness, day off) on each of
 * their days; the details of an item by its type (diary, meal plan, invitation and playdate from
 * the item's Details, an activity from the feed) and the attachment files of those details on the
 * school-service host.
 */
final class CalendarApi {

    static final String ATTACHMENT_HOST = "api1.school-service.example";

    private CalendarApi() {}

    static void register(Routes routes, State state) {
        // getCalendarData {start}/{end} as yyyy-MM-dd -> CalendarDay[] {Day, CalendarItems}
        routes.add(Routes.A, "GET", "/calendar/calendaritems/{start}/{end}", call -> {
            LocalDate start = day(call.param("start"));
            LocalDate end = day(call.param("end"));
            if (end.isBefore(start)) throw new Reply.Failure(400, "end before start");
            JsonArray days = new JsonArray();
            for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
                JsonObject day = new JsonObject();
                day.addProperty("Day", d.atStartOfDay().format(Json.DATE));
                day.add("CalendarItems", itemsOn(state, call.user, d));
                days.add(day);
            }
            return Reply.json(days);
        });

        // getDiary, getMealPlan, getPlaydate, getInvitation: the Details of the calendar item of that type and id
        routes.add(Routes.A, "GET", "/calendar/details/{id}/diary", call -> Reply.json(details(state, call, "Diary")));
        routes.add(Routes.A, "GET", "/calendar/details/{id}/mealplan", call -> Reply.json(details(state, call, "MealPlan")));
        routes.add(Routes.A, "GET", "/playdate/{id}/playdateitem", call -> Reply.json(details(state, call, "Playdate")));
        routes.add(Routes.A, "GET", "/activities/{id}/invitationfeeditem", call -> Reply.json(details(state, call, "Invitation")));

        // getActivity: the feed's activity with that ActivityId -> ActivityFeedItem
        routes.add(Routes.A, "GET", "/activities/{id}/activityfeeditem", call -> {
            int id = call.intParam("id");
            for (JsonObject item : state.feed) {
                if ("Activity".equals(Json.string(item, "Type")) && Json.integer(item, "ActivityId") == id) return Reply.json(item);
            }
            throw new Reply.Failure(404, "no activity " + id);
        });

        // CalendarDetailsFragment download: attachment/{Id} of an item's details -> the file
        routes.add(ATTACHMENT_HOST, "GET", "/attachment/{id}", call -> {
            int id = call.intParam("id");
            for (JsonObject item : state.calendarItems) {
                if (!visible(item, call.user) || !item.has("Details") || !item.getAsJsonObject("Details").has("Attachments")) continue;
                for (JsonElement a : item.getAsJsonObject("Details").getAsJsonArray("Attachments")) {
                    if (Json.integer(a.getAsJsonObject(), "Id") == id) return Reply.text(Json.string(a.getAsJsonObject(), "Content"));
                }
            }
            throw new Reply.Failure(404, "no attachment " + id);
        });
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new Reply.Failure(400, "not a day: " + text);
        }
    }

    /** Items whose StartDate..EndDate covers the day, then one Absence item per absence covering it. */
    private static JsonArray itemsOn(State state, State.User user, LocalDate d) {
        JsonArray items = new JsonArray();
        for (JsonObject item : state.calendarItems) {
            if (visible(item, user) && covers(Json.string(item, "StartDate"), Json.string(item, "EndDate"), d)) {
                JsonObject shown = item.deepCopy();
                shown.remove("Details");
                items.add(shown);
            }
        }
        for (JsonObject a : state.absences) {
            State.Child child = state.child(Json.integer(a, "UserId"));
            if (child == null || !user.ChildIds.contains(child.Id)
                    || !covers(Json.string(a, "FirstAbsentDay"), Json.string(a, "LastAbsentDay"), d)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("Id", "absence-" + Json.integer(a, "Id"));
            item.addProperty("ItemType", "Absence");
            item.addProperty("AbsenceType", Json.string(a, "Type"));
            item.addProperty("StartDate", Json.string(a, "FirstAbsentDay"));
            item.addProperty("EndDate", Json.string(a, "LastAbsentDay"));
            JsonArray recipients = new JsonArray();
            JsonObject r = new JsonObject();
            r.addProperty("Id", child.Id);
            r.addProperty("Name", child.DisplayName);
            recipients.add(r);
            item.add("Recipients", recipients);
            items.add(item);
        }
        return items;
    }

    private static boolean covers(String first, String last, LocalDate d) {
        LocalDateTime from = Json.date(first);
        LocalDateTime to = last == null ? from : Json.date(last);
        return from != null && !d.isBefore(from.toLocalDate()) && !d.isAfter(to.toLocalDate());
    }

    /** Whether one of the item's Recipients is one of the user's children. */
    private static boolean visible(JsonObject item, State.User user) {
        if (!item.has("Recipients")) return false;
        for (JsonElement r : item.getAsJsonArray("Recipients")) {
            if (user.ChildIds.contains(Json.integer(r.getAsJsonObject(), "Id"))) return true;
        }
        return false;
    }

    private static JsonObject details(State state, Call call, String itemType) {
        String id = call.param("id");
        for (JsonObject item : state.calendarItems) {
            if (itemType.equals(Json.string(item, "ItemType")) && id.equals(Json.string(item, "Id")) && item.has("Details")) {
                if (!visible(item, call.user)) throw new Reply.Failure(403, "not for your children");
                return item.getAsJsonObject("Details");
            }
        }
        throw new Reply.Failure(404, "no " + itemType + " " + id);
    }
}
