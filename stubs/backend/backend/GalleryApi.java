package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Stand-in for a child's gallery: the list of photos and videos on host A and
 * their files on the gallery host. A seed item: NewMediaItem shape (Id, FileName, MediaType 0
 * photo / 1 video, PhotoDescription) plus UserId (the child), ContentType and Data (base64), and
 * for a video Thumbnail (a PNG, base64), which the grid loads from .../{id}/thumb.
 */
final class GalleryApi {

    static final String GALLERY_HOST = "gallery-host.example";

    private GalleryApi() {}

    static void register(Routes routes, State state) {
        // getNewGalleryItems -> NewMediaItem[]
        routes.add(Routes.A, "GET", "/users/{c}/gallery", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonArray list = new JsonArray();
            for (JsonObject m : state.gallery) {
                if (Json.integer(m, "UserId") != child.Id) continue;
                JsonObject item = new JsonObject();
                for (String key : new String[] {"Id", "FileName", "MediaType", "PhotoDescription"}) item.add(key, m.get(key));
                list.add(item);
            }
            return Reply.json(list);
        });

        // NewGalleryFragment's https://gallery-host.example/{images|videos}/{id}: the file
        routes.add(GALLERY_HOST, "GET", "/images/{id}", call -> file(state, call, 0, false));
        routes.add(GALLERY_HOST, "GET", "/videos/{id}", call -> file(state, call, 1, false));
        routes.add(GALLERY_HOST, "GET", "/images/{id}/thumb", call -> file(state, call, 0, true));
        routes.add(GALLERY_HOST, "GET", "/videos/{id}/thumb", call -> file(state, call, 1, true));
    }

    private static Reply file(State state, Call call, int mediaType, boolean thumb) {
        int id = call.intParam("id");
        for (JsonObject m : state.gallery) {
            if (Json.integer(m, "Id") == id && Json.integer(m, "MediaType") == mediaType) {
                state.requireOwnChild(call, Json.integer(m, "UserId"));
                if (thumb && m.has("Thumbnail")) return Reply.file("image/png", Base64.getDecoder().decode(Json.string(m, "Thumbnail")));
                return Reply.file(Json.string(m, "ContentType"), Base64.getDecoder().decode(Json.string(m, "Data")));
            }
        }
        throw new Reply.Failure(404, "no media " + id);
    }
}
