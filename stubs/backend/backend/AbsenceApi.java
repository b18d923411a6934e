package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

/**
 * Illness and day-off absences of a parent's children: list by type,
 * report (one POST per child), change the days or comment, delete.
 */
final class AbsenceApi {

    private AbsenceApi() {}

    static void register(Routes routes, State state) {
        // getIllnessHistory / getVacationHistory ?type=Illness|DayOff -> Illness[] / Vacation[]
        routes.add(Routes.A, "GET", "/users/{c}/absence", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            String type = call.query("type");
            JsonArray list = new JsonArray();
            for (JsonObject a : state.absences) {
                if (Json.integer(a, "UserId") == child.Id && (type == null || type.equalsIgnoreCase(Json.string(a, "Type")))) list.add(a);
            }
            return Reply.json(list);
        });

        // postAbsence AbsenceData {UserId, FirstAbsentDay, LastAbsentDay, Comment, Cause, Type} -> AbsenceData
        routes.add(Routes.A, "POST", "/users/{c}/absence", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonObject body = call.jsonObject();
            String type = Json.string(body, "Type");
            if (!"Illness".equals(type) && !"DayOff".equals(type)) throw new Reply.Failure(400, "unknown absence type " + type);
            JsonObject a = new JsonObject();
            int id = 700;
            for (JsonObject o : state.absences) id = Math.max(id, Json.integer(o, "Id"));
            a.addProperty("Id", id + 1);
            a.addProperty("UserId", child.Id);
            a.addProperty("Type", type);
            setDays(a, body);
            state.absences.add(a);
            return Reply.json(a);
        });

        // putAbsence AbsenceData -> (JSON object)
        routes.add(Routes.A, "PUT", "/absence/{id}", call -> {
            JsonObject a = ownAbsence(state, call);
            setDays(a, call.jsonObject());
            return Reply.json(a);
        });

        // deleteAbsense
        routes.add(Routes.A, "DELETE", "/absence/{id}", call -> {
            state.absences.remove(ownAbsence(state, call));
            return Reply.ok();
        });
    }

    private static JsonObject ownAbsence(State state, Call call) {
        int id = call.intParam("id");
        for (JsonObject a : state.absences) {
            if (Json.integer(a, "Id") == id) {
                state.requireOwnChild(call, Json.integer(a, "UserId"));
                return a;
            }
        }
        throw new Reply.Failure(404, "no absence " + id);
    }

    /** Days, comment and cause from the app's body; 400 when a day is missing or the last is before the first. */
    private static void setDays(JsonObject a, JsonObject body) {
        LocalDateTime first = Json.date(Json.string(body, "FirstAbsentDay"));
        LocalDateTime last = Json.date(Json.string(body, "LastAbsentDay"));
        if (first == null || last == null) throw new Reply.Failure(400, "FirstAbsentDay and LastAbsentDay are required");
        if (last.toLocalDate().isBefore(first.toLocalDate())) throw new Reply.Failure(400, "LastAbsentDay before FirstAbsentDay");
        a.addProperty("FirstAbsentDay", first.format(Json.DATE));
        a.addProperty("LastAbsentDay", last.format(Json.DATE));
        a.addProperty("Comment", Json.string(body, "Comment") == null ? "" : Json.string(body, "Comment"));
        a.addProperty("Cause", Json.string(body, "Cause") == null ? "" : Json.string(body, "Cause"));
    }
}
