package backend;

import com.google.gson.JsonObject;

/**
 * The index card form (issue 7): the generic form the app builds its index card screen from, one per
 * child, as seeded under "indexCards" (child id -> GenericForm JSON). Submitting is not served.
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
    }
}
