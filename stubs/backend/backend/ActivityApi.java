package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Activity invitations: a parent's answer to an activity in the feed, one PUT per
 * person. The answer replaces that person's reply in the activity's Replies (shape
 * {UserId, Attending, NumberOfPeople}) and moves ParticipantSpotsLeft; later feed reads show it.
 */
final class ActivityApi {

    private ActivityApi() {}

    static void register(Routes routes, State state) {
        // putActivityAnswer {UserId, Attending, AdditionalAttendees, Comment} -> no body
        routes.add(Routes.A, "PUT", "/activities/{id}/answers", call -> {
            JsonObject activity = activity(state, call.intParam("id"));
            JsonObject answer = call.jsonObject();
            int userId = Json.integer(answer, "UserId");
            if (userId != call.user.Id) state.requireOwnChild(call, userId);
            boolean attending = Json.bool(answer, "Attending");
            // counted activities answer once per family with a head count; others one per person
            int people = !attending ? 0
                    : Json.bool(activity, "EnableParticipantCount") ? Math.max(1, Json.integer(answer, "AdditionalAttendees")) : 1;

            JsonArray replies = new JsonArray();
            int before = 0;
            if (activity.has("Replies")) {
                for (JsonElement e : activity.getAsJsonArray("Replies")) {
                    JsonObject r = e.getAsJsonObject();
                    if (Json.integer(r, "UserId") == userId) before = Json.bool(r, "Attending") ? Json.integer(r, "NumberOfPeople") : 0;
                    else replies.add(r);
                }
            }
            int max = Json.integer(activity, "MaxParticipantCount");
            int spotsLeft = Json.integer(activity, "ParticipantSpotsLeft");
            if (max != 0 && people - before > spotsLeft) throw new Reply.Failure(409, "no free spots");

            JsonObject reply = new JsonObject();
            reply.addProperty("UserId", userId);
            reply.addProperty("Attending", attending);
            reply.addProperty("NumberOfPeople", people);
            reply.addProperty("Comment", Json.string(answer, "Comment"));
            replies.add(reply);
            activity.add("Replies", replies);
            if (max != 0) activity.addProperty("ParticipantSpotsLeft", spotsLeft - (people - before));
            return Reply.ok();
        });
    }

    /** The feed's Activity item with that ActivityId; 404 when there is none. */
    private static JsonObject activity(State state, int activityId) {
        for (JsonObject item : state.feed) {
            if ("Activity".equals(Json.string(item, "Type")) && Json.integer(item, "ActivityId") == activityId) return item;
        }
        throw new Reply.Failure(404, "no activity " + activityId);
    }
}
