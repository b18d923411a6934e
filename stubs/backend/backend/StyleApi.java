package backend;

/** Branding the login screen loads before anyone logs in. */
final class StyleApi {

    private StyleApi() {}

    static void register(Routes routes, State state) {
        // VolleyFeedHandles.styleGuide -> Branding
        routes.open(Routes.D, "GET", "/status/styleConfig", call -> Reply.json(state.branding));
    }
}
