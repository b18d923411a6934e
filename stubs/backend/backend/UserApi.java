package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The signed-in parent: profile, push registration, conditions of use, badge counts. */
final class UserApi {

    /** The user type this (parent) app is for. */
    static final String APP_USER_TYPE = "Parent";

    private UserApi() {}

    static void register(Routes routes, State state) {
        // getMe -> Profile; 403 (StatusCodeType.UserTypeNotValidForApp) for a user type other than the parent app's
        routes.add(Routes.A, "GET", "/users/me", call -> {
            if (!APP_USER_TYPE.equals(call.user.UserType)) return Reply.status(403);
            return Reply.json(profile(state, call.user));
        });

        // postNotificationToken {DeviceId, UserId, Comment, DeviceType}; one registration per device
        routes.add(Routes.A, "POST", "/users/{id}/notification", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonObject body = call.jsonObject();
            String device = Json.string(body, "DeviceId");
            if (device == null || device.isEmpty()) return Reply.status(400);
            call.user.NotificationDevices.removeIf(d -> device.equals(Json.string(d, "DeviceId")));
            call.user.NotificationDevices.add(body);
            return Reply.ok();
        });

        // getAcceptedTermsOfAgreement -> TermsOfAgreementModel {AcceptedConditionsOfUse (the html text accepted), AcceptedDate}
        routes.add(Routes.A, "GET", "/users/{id}/AcceptedConditionsOfUse", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonObject answer = new JsonObject();
            answer.addProperty("AcceptedConditionsOfUse", call.user.AcceptedConditionsOfUseText);
            answer.addProperty("AcceptedDate", call.user.AcceptedConditionsOfUseDate);
            return Reply.json(answer);
        });

        // postTermsOfAgreementAccept (no body): only the current conditions can be accepted
        routes.add(Routes.A, "POST", "/users/{id}/AcceptConditionsOfUse/{termsId}", call -> {
            state.requireSelf(call, call.intParam("id"));
            if (!call.param("termsId").equals(Json.string(state.conditionsOfUse, "Id"))) return Reply.status(404);
            call.user.AcceptedConditionsOfUseId = call.param("termsId");
            call.user.AcceptedConditionsOfUseText = Json.string(state.conditionsOfUse, "Text");
            call.user.AcceptedConditionsOfUseDate = Json.now();
            return Reply.ok();
        });

        // getBadgesCount ?childIds=..&childIds=.. -> ParentBadgeCountModel
        routes.add(Routes.A, "GET", "/users/bagdecount/{id}", call -> {
            state.requireSelf(call, call.intParam("id"));
            return Reply.json(badgeCounts(state, call.user));
        });
    }

    static boolean hasAcceptedCurrentTerms(State state, State.User user) {
        String current = Json.string(state.conditionsOfUse, "Id");
        return current != null && current.equals(user.AcceptedConditionsOfUseId);
    }

    /** The app's Profile: the parent, the children with their institution and features. */
    static JsonObject profile(State state, State.User user) {
        JsonObject p = new JsonObject();
        p.addProperty("Id", user.Id);
        p.addProperty("Name", user.Name);
        p.addProperty("DisplayName", user.DisplayName);
        p.addProperty("ProfileImageUrl", user.ProfileImageUrl);
        p.addProperty("Username", user.Username);
        JsonArray children = new JsonArray();
        for (State.Child c : state.childrenOf(user)) children.add(child(state, c));
        p.add("Children", children);
        p.add("MessengerThreads", ContactBookApi.threads(state, user));
        // NemPladsChild {Id, Name}: the parent's children in the place self-service
        JsonArray nemPlads = new JsonArray();
        for (JsonObject c : state.nemPladsChildren) {
            if (!Json.containsInt(c, "ParentIds", user.Id)) continue;
            JsonObject n = new JsonObject();
            n.addProperty("Id", Json.integer(c, "Id"));
            n.addProperty("Name", Json.string(c, "Name"));
            nemPlads.add(n);
        }
        p.add("ChildrenNemPlads", nemPlads);
        p.addProperty("ConditionsOfUseId", Json.string(state.conditionsOfUse, "Id"));
        p.addProperty("ConditionsOfUseText", Json.string(state.conditionsOfUse, "Text"));
        p.addProperty("ConditionsOfUseAcceptedStatus", hasAcceptedCurrentTerms(state, user));
        p.add("AppConfigurationSettings", Reply.GSON.toJsonTree(user.AppConfigurationSettings));
        p.add("BadgeCounts", badgeCounts(state, user));
        return p;
    }

    /** The app's Child, its Institution joined in. */
    static JsonObject child(State state, State.Child c) {
        JsonObject json = Reply.GSON.toJsonTree(c).getAsJsonObject();
        JsonObject institution = state.institution(c.InstitutionId);
        if (institution != null) json.add("Institution", institution.deepCopy());
        return json;
    }

    /**
     * ParentBadgeCountModel. UnreadNemPostCount counts unread inbox mails; MessengerThreads the unread
     * contact-book messages per chat. Children stays empty: the app reads no per-child count.
     */
    static JsonObject badgeCounts(State state, State.User user) {
        JsonObject b = new JsonObject();
        b.addProperty("UnreadNemPostCount", state.unreadMailCount(user));
        b.add("MessengerThreads", ContactBookApi.badgeCounts(state, user));
        b.add("Children", new JsonArray());
        return b;
    }
}
