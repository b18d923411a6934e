package backend;

import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Profile pictures: the parent uploads a picture for themself or a child
 * (multipart, part "avatar"); the stand-in keeps the bytes, serves them at the same path, and
 * points the person's ProfileImageUrl (read through /users/me and profilepictureurl) at them.
 * Settings' picture screen also lists the parent's pickup persons.
 */
final class ProfilePictureApi {

    private ProfilePictureApi() {}

    static void register(Routes routes, State state) {
        // putPicture multipart, part "avatar" -> no body
        routes.add(Routes.A, "PUT", "/users/{id}/profilepicture", call -> {
            int id = call.intParam("id");
            if (id != call.user.Id) state.requireOwnChild(call, id);
            byte[] avatar = part(call.bytes, "avatar");
            if (avatar == null || avatar.length == 0) throw new Reply.Failure(400, "no avatar part");
            state.profilePictures.put(id, avatar);
            String url = "https://" + Routes.A + "/users/" + id + "/profilepicture";
            if (id == call.user.Id) call.user.ProfileImageUrl = url;
            else state.child(id).ProfileImageUrl = url;
            return Reply.ok();
        });

        // the stored picture, where ProfileImageUrl points
        routes.add(Routes.A, "GET", "/users/{id}/profilepicture", call -> {
            byte[] picture = state.profilePictures.get(call.intParam("id"));
            if (picture == null) throw new Reply.Failure(404, "no picture");
            return Reply.file(picture);
        });

        // getProfileUrl -> the URL as a JSON string
        routes.add(Routes.A, "GET", "/users/{id}/profilepictureurl", call -> {
            int id = call.intParam("id");
            if (id != call.user.Id) return Reply.json(state.requireOwnChild(call, id).ProfileImageUrl);
            return Reply.json(call.user.ProfileImageUrl);
        });

        // pickupPersons -> PickupPerson[]
        routes.add(Routes.D, "GET", "/users/{id}/GetPickupPersons", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonArray persons = state.pickupPersons.getAsJsonArray(String.valueOf(call.user.Id));
            return Reply.json(persons == null ? new JsonArray() : persons);
        });
    }

    /** The content of the multipart part with that name, or null. */
    private static byte[] part(byte[] body, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte: indexes stay byte offsets
        int lineEnd = text.indexOf("\r\n");
        int header = text.indexOf("name=\"" + name + "\"");
        if (lineEnd < 0 || header < 0) return null;
        String boundary = text.substring(0, lineEnd); // "--" and the boundary, the body's first line
        int start = text.indexOf("\r\n\r\n", header) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? null : Arrays.copyOfRange(body, start, end);
    }
}
