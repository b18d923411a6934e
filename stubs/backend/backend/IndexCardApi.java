package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The index card form: the generic form the app builds its index card screen from, one per
 * child, as seeded under "indexCards" (child id -> GenericForm JSON). A submit (multipart, the child in
 * its UserId section) stores the answers as the fields' DefaultValues.
 */
final class IndexCardApi {

    private IndexCardApi() {}

    static void register(Routes routes, State state) {
        // UrlHandler FORM_INDEXCARD -> GenericForm
        routes.add(Routes.D, "GET", "/users/{id}/genericindexcard", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("id"));
            JsonObject form = state.indexCards.getAsJsonObject(String.valueOf(child.Id));
            if (form == null) throw new Reply.Failure(404, "no index card for " + child.Id);
            return Reply.json(form);
        });

        // UrlHandler FORM_INDEXCARD_SUBMIT (multipart)
        routes.add(Routes.D, "POST", "/users/genericindexcard", call -> {
            Map<String, String> parts = FormApi.parts(call.body);
            State.Child child = state.requireOwnChild(call, Integer.parseInt(parts.getOrDefault("UserId", "0")));
            JsonObject form = state.indexCards.getAsJsonObject(String.valueOf(child.Id));
            if (form == null) throw new Reply.Failure(404, "no index card for " + child.Id);
            for (JsonElement f : form.getAsJsonArray("Fields")) {
                String key = Json.string(f.getAsJsonObject(), "MultiPartKey");
                if (key != null && parts.containsKey(key)) f.getAsJsonObject().addProperty("DefaultValue", parts.get(key));
            }
            return Reply.ok();
        });
    }
}
