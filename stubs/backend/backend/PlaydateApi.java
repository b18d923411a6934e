package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Playdates: the playdates a parent's child hosts or is invited to (seed
 * "playdates"), the other children of its institution it may invite (seed "playmates"), the
 * invitations the app posts (new, changed or cancelled) and the invitees' answers. The playdate
 * calendar item's details stay with CalendarApi (GET /playdate/{id}/playdateitem).
 */
final class PlaydateApi {

    private PlaydateApi() {}

    static void register(Routes routes, State state) {
        // getPlaydates -> PlaydateInvitation[]: those the child hosts or is invited to
        routes.add(Routes.A, "GET", "/users/{c}/playdate", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonArray list = new JsonArray();
            for (JsonObject p : state.playdates) {
                if (personId(p, "HostChildId") == child.Id || invitee(p, child.Id)) list.add(p);
            }
            return Reply.json(list);
        });

        // getPlayMates -> PlaydatePerson[] {Id, Name}: the other children of the child's institution
        routes.add(Routes.A, "GET", "/users/{c}/playdate/playmates", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonArray list = new JsonArray();
            for (JsonObject m : playmates(state, child)) {
                JsonObject person = m.deepCopy();
                person.remove("InstitutionId");
                list.add(person);
            }
            return Reply.json(list);
        });

        // postPlaydateInvitation: PlaydateInvitationCreate {Id (0: new), HostParentId, HostChildId, Invitees [ids],
        // Description, DateFrom, DateTo, Canceled}; the path's child is the host (no answer body)
        routes.add(Routes.A, "POST", "/users/{c}/playdate", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonObject body = call.jsonObject();
            state.requireSelf(call, Json.integer(body, "HostParentId"));
            if (Json.integer(body, "HostChildId") != child.Id) throw new Reply.Failure(400, "host is not the path's child");
            JsonArray invitees = new JsonArray();
            for (JsonElement id : body.getAsJsonArray("Invitees")) invitees.add(playmate(state, child, id.getAsInt()));
            JsonObject playdate;
            if (Json.integer(body, "Id") == 0) {
                playdate = new JsonObject();
                playdate.addProperty("Id", nextId(state.playdates));
                playdate.add("Answers", new JsonArray());
                state.playdates.add(playdate);
            } else {
                playdate = playdate(state, Json.integer(body, "Id"));
                if (personId(playdate, "HostChildId") != child.Id) throw new Reply.Failure(403, "not your child's playdate");
            }
            playdate.add("HostParentId", person(call.user.Id, call.user.Name));
            playdate.add("HostChildId", person(child.Id, child.DisplayName));
            playdate.add("Invitees", invitees);
            playdate.addProperty("Description", Json.string(body, "Description"));
            playdate.addProperty("DateFrom", Json.string(body, "DateFrom"));
            playdate.addProperty("DateTo", Json.string(body, "DateTo"));
            playdate.addProperty("Canceled", Json.bool(body, "Canceled"));
            return Reply.ok();
        });

        // putPlaydate: PlaydateAnswer {Id (0: new, else the invitee's earlier answer), InviteeId, InviteeParentId,
        // Answer Attending|NotAttending, Comment} for the path's child
        routes.add(Routes.A, "PUT", "/users/{c}/playdate/{id}/answer", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonObject body = call.jsonObject();
            state.requireSelf(call, Json.integer(body, "InviteeParentId"));
            if (Json.integer(body, "InviteeId") != child.Id) throw new Reply.Failure(400, "invitee is not the path's child");
            String type = Json.string(body, "Answer");
            if (!"Attending".equals(type) && !"NotAttending".equals(type)) throw new Reply.Failure(400, "no answer");
            JsonObject playdate = playdate(state, call.intParam("id"));
            if (!invitee(playdate, child.Id)) throw new Reply.Failure(403, "not invited");
            JsonArray answers = playdate.getAsJsonArray("Answers");
            JsonObject answer = null;
            for (JsonElement a : answers) {
                if (Json.integer(a.getAsJsonObject(), "Id") == Json.integer(body, "Id") && Json.integer(a.getAsJsonObject(), "InviteeId") == child.Id) {
                    answer = a.getAsJsonObject();
                }
            }
            if (answer == null) {
                if (Json.integer(body, "Id") != 0) throw new Reply.Failure(404, "no answer " + Json.integer(body, "Id"));
                answer = new JsonObject();
                answer.addProperty("Id", nextAnswerId(state));
                answers.add(answer);
            }
            answer.addProperty("InviteeId", child.Id);
            answer.addProperty("InviteeParentId", call.user.Id);
            answer.addProperty("Answer", type);
            answer.addProperty("Comment", Json.string(body, "Comment"));
            return Reply.ok();
        });
    }

    private static JsonObject playdate(State state, int id) {
        for (JsonObject p : state.playdates) {
            if (Json.integer(p, "Id") == id) return p;
        }
        throw new Reply.Failure(404, "no playdate " + id);
    }

    private static List<JsonObject> playmates(State state, State.Child child) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : state.playmates) {
            if (Json.integer(m, "InstitutionId") == child.InstitutionId && Json.integer(m, "Id") != child.Id) list.add(m);
        }
        return list;
    }

    /** An invitee as {Id, Name}: one of the child's playmates, 400 otherwise. */
    private static JsonObject playmate(State state, State.Child child, int id) {
        for (JsonObject m : playmates(state, child)) {
            if (Json.integer(m, "Id") == id) return person(id, Json.string(m, "Name"));
        }
        throw new Reply.Failure(400, "not a playmate: " + id);
    }

    private static boolean invitee(JsonObject playdate, int childId) {
        for (JsonElement i : playdate.getAsJsonArray("Invitees")) {
            if (Json.integer(i.getAsJsonObject(), "Id") == childId) return true;
        }
        return false;
    }

    private static int personId(JsonObject playdate, String name) {
        return Json.integer(playdate.getAsJsonObject(name), "Id");
    }

    private static JsonObject person(int id, String name) {
        JsonObject person = new JsonObject();
        person.addProperty("Id", id);
        person.addProperty("Name", name);
        return person;
    }

    private static int nextId(List<JsonObject> items) {
        int max = 0;
        for (JsonObject o : items) max = Math.max(max, Json.integer(o, "Id"));
        return max + 1;
    }

    private static int nextAnswerId(State state) {
        int max = 0;
        for (JsonObject p : state.playdates) {
            for (JsonElement a : p.getAsJsonArray("Answers")) max = Math.max(max, Json.integer(a.getAsJsonObject(), "Id"));
        }
        return max + 1;
    }
}
