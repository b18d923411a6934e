package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Iterator;

/**
 * Daily messages to the staff: a child's messages, and one message per child and
 * day written, replaced, or removed by posting it empty, as the app deletes.
 */
final class DailyMessageApi {

    private DailyMessageApi() {}

    static void register(Routes routes, State state) {
        // getDailyMessages -> DailyMessage[]
        routes.add(Routes.A, "GET", "/users/{c}/dailymessages", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonArray list = new JsonArray();
            for (JsonObject m : state.dailyMessages) {
                if (Json.integer(m, "UserId") == child.Id) list.add(m);
            }
            return Reply.json(list);
        });

        // postDailyMessage DailyMessageData {UserId, Date, Message}; an empty Message removes the day's message
        routes.add(Routes.A, "POST", "/users/{c}/dailymessages", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonObject body = call.jsonObject();
            LocalDateTime date = Json.date(Json.string(body, "Date"));
            if (date == null) throw new Reply.Failure(400, "Date is required");
            for (Iterator<JsonObject> it = state.dailyMessages.iterator(); it.hasNext(); ) {
                JsonObject m = it.next();
                LocalDateTime d = Json.date(Json.string(m, "Date"));
                if (Json.integer(m, "UserId") == child.Id && d != null && d.toLocalDate().equals(date.toLocalDate())) it.remove();
            }
            String message = Json.string(body, "Message");
            if (message != null && !message.isEmpty()) {
                JsonObject m = new JsonObject();
                m.addProperty("UserId", child.Id);
                m.addProperty("InstitutionId", child.InstitutionId);
                m.addProperty("Date", date.format(Json.DATE));
                m.addProperty("Message", message);
                state.dailyMessages.add(m);
            }
            return Reply.ok();
        });
    }
}
