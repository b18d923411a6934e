package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Conference booking: a conference feed item (Type Conference, Id, Timeslots of
 * {SlotStart, SlotEnd, Occupied, ChildId}) read by id, and a child's booking of one free slot,
 * which frees the slot the child held before.
 */
final class ConferenceApi {

    private ConferenceApi() {}

    static void register(Routes routes, State state) {
        // getConference -> ConferenceFeedItem
        routes.add(Routes.A, "GET", "/conferences/{id}/conferenceitem", call ->
                Reply.json(conference(state, call, call.intParam("id"))));

        // putConferenceAnswer {ChildId, CancelBooking, TimeslotStart} -> no body
        routes.add(Routes.A, "PUT", "/conferences/{id}/answers", call -> {
            JsonObject conference = conference(state, call, call.intParam("id"));
            JsonObject answer = call.jsonObject();
            int childId = Json.integer(answer, "ChildId");
            state.requireOwnChild(call, childId);
            String start = Json.string(answer, "TimeslotStart");
            JsonObject wanted = null;
            for (JsonElement e : conference.getAsJsonArray("Timeslots")) {
                JsonObject slot = e.getAsJsonObject();
                if (Json.date(Json.string(slot, "SlotStart")).equals(Json.date(start))) wanted = slot;
            }
            if (wanted == null) throw new Reply.Failure(404, "no slot at " + start);
            boolean cancel = Json.bool(answer, "CancelBooking");
            if (!cancel && Json.bool(wanted, "Occupied") && Json.integer(wanted, "ChildId") != childId) {
                throw new Reply.Failure(409, "slot taken");
            }
            for (JsonElement e : conference.getAsJsonArray("Timeslots")) {
                JsonObject slot = e.getAsJsonObject();
                if (Json.integer(slot, "ChildId") == childId) {
                    slot.addProperty("Occupied", false);
                    slot.addProperty("ChildId", 0);
                }
            }
            if (!cancel) {
                wanted.addProperty("Occupied", true);
                wanted.addProperty("ChildId", childId);
            }
            return Reply.ok();
        });
    }

    /** The conference with that Id published to the caller or one of the children; 404 otherwise. */
    private static JsonObject conference(State state, Call call, int id) {
        for (JsonObject item : state.feed) {
            if (!"Conference".equals(Json.string(item, "Type")) || Json.integer(item, "Id") != id) continue;
            if (Json.containsInt(item, "RecipientUserIds", call.user.Id)) return item;
            for (int childId : call.user.ChildIds) {
                if (Json.containsInt(item, "RecipientUserIds", childId)) return item;
            }
        }
        throw new Reply.Failure(404, "no conference " + id);
    }
}
