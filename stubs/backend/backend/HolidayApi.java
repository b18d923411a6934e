package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Vacation periods, holiday care needs and relay logs: the periods staff set
 * up, with the parent's answers per day stored on them, and each child's transition logs.
 */
final class HolidayApi {

    private HolidayApi() {}

    static void register(Routes routes, State state) {
        // getVacationPeriods(the parent's id) -> VacationPeriodWrapper[] {ChildId, VacationPeriods}
        routes.add(Routes.A, "GET", "/users/{id}/vacationperiods", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonArray wrappers = new JsonArray();
            for (State.Child child : state.childrenOf(call.user)) {
                JsonArray periods = new JsonArray();
                for (JsonObject p : state.vacationPeriods) {
                    if (Json.integer(p, "ChildId") == child.Id) periods.add(p);
                }
                JsonObject w = new JsonObject();
                w.addProperty("ChildId", child.Id);
                w.add("VacationPeriods", periods);
                wrappers.add(w);
            }
            return Reply.json(wrappers);
        });

        // putVacationPeriod(child id, period id) VacationPeriodDayModel[] {InstitutionId, Date}: the answer per day
        routes.add(Routes.A, "PUT", "/users/{c}/vacationperiods/{id}", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonObject period = find(state.vacationPeriods, "VacationPeriodId", call.intParam("id"), "ChildId", child.Id);
            for (JsonElement e : call.json().getAsJsonArray()) {
                JsonObject day = sameDay(period.getAsJsonArray("Days"), Json.string(e.getAsJsonObject(), "Date"));
                day.addProperty("InstitutionId", Json.integer(e.getAsJsonObject(), "InstitutionId"));
            }
            return Reply.ok();
        });

        // getHolidayPeriods -> HolidayPeriod[]
        routes.add(Routes.A, "GET", "/users/{c}/holidayperiods", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonArray list = new JsonArray();
            for (JsonObject p : state.holidayPeriods) {
                if (Json.integer(p, "UserId") == child.Id) list.add(p);
            }
            return Reply.json(list);
        });

        // postCareRequirements AddCareRequirements[] {Id, Date, From, To, Type}: the answer per day
        routes.add(Routes.A, "POST", "/users/{c}/holidayperiods/{id}", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonObject period = find(state.holidayPeriods, "Id", call.intParam("id"), "UserId", child.Id);
            JsonArray days = period.getAsJsonArray("CareRequirements");
            for (JsonElement e : call.json().getAsJsonArray()) {
                JsonObject answer = e.getAsJsonObject();
                JsonObject day = null;
                for (JsonElement d : days) {
                    if (Json.integer(d.getAsJsonObject(), "Id") == Json.integer(answer, "Id")) day = d.getAsJsonObject();
                }
                if (day == null) throw new Reply.Failure(400, "no care requirement " + Json.integer(answer, "Id"));
                for (String key : new String[] {"Type", "From", "To"}) day.add(key, answer.get(key));
            }
            boolean complete = true;
            for (JsonElement d : days) {
                if ("NoReply".equals(Json.string(d.getAsJsonObject(), "Type"))) complete = false;
            }
            period.addProperty("IsComplete", complete);
            return Reply.ok();
        });

        // getRelaylogs -> RelayLog[]
        routes.add(Routes.A, "GET", "/users/{c}/relaylogs", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonArray list = new JsonArray();
            for (JsonObject r : state.relayLogs) {
                if (Json.integer(r, "ChildId") == child.Id) list.add(r);
            }
            return Reply.json(list);
        });
    }

    private static JsonObject find(Iterable<JsonObject> items, String idName, int id, String ownerName, int owner) {
        for (JsonObject o : items) {
            if (Json.integer(o, idName) == id && Json.integer(o, ownerName) == owner) return o;
        }
        throw new Reply.Failure(404, "no period " + id);
    }

    private static JsonObject sameDay(JsonArray days, String date) {
        LocalDateTime at = Json.date(date);
        LocalDate day = at == null ? null : at.toLocalDate();
        for (JsonElement d : days) {
            LocalDateTime other = Json.date(Json.string(d.getAsJsonObject(), "Date"));
            if (other != null && other.toLocalDate().equals(day)) return d.getAsJsonObject();
        }
        throw new Reply.Failure(400, "no day " + date + " in the period");
    }
}
