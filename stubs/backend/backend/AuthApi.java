package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * Logon, the two-factor challenge and device approval (JOBS.md section 1). A logon from a device
 * instance the user has approved gets a session token; any other logon answers 409 and the app
 * asks for a one-time code (challengev2 "sends" it, see State.sentCodes; challenge checks it).
 * After login the app fetches a new instance guid and has the user approve it, so the next logon
 * from that device needs no code. A user whose app access is closed gets 403 on logon.
 *
 * <p>Also the login area's other calls: the NemID sign-in page, the credentials a
 * NemID user then sets, and password reset. NemID is an outside service; its stand-in here is
 * plain: GET /auth/nemid signs in the person seeded under "nemId" at once and redirects to an
 * address carrying the new session token as "token", which is where NemIdActivity ends the flow.
 */
final class AuthApi {

    /** How long a one-time code stays valid. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    private static final SecureRandom RANDOM = new SecureRandom();

    private AuthApi() {}

    static void register(Routes routes, State state) {
        // postLogin {Username, Password, InstanceGuid} -> {SessionToken}; 401 wrong credentials; 409 code needed
        routes.open(Routes.A, "POST", "/auth/logon", call -> {
            JsonObject body = call.jsonObject();
            State.User user = checkCredentials(state, body);
            if (user.AppAccessClosed) return Reply.status(403);
            String instance = Json.string(body, "InstanceGuid");
            if (instance == null || !user.ApprovedInstances.contains(instance)) return Reply.status(409);
            return session(state, user);
        });

        // postChallenge {Username, Password, UseEmail} -> "Sms" | "Email" (ActivationType.TwoFactorType)
        routes.open(Routes.A, "POST", "/auth/challengev2", call -> {
            JsonObject body = call.jsonObject();
            State.User user = checkCredentials(state, body);
            boolean email = Json.bool(body, "UseEmail");
            String to = email ? user.Email : user.Phone;
            if (to == null || to.isEmpty()) return Reply.status(406);
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            state.sentCodes.add(new State.SentCode(user.Username, email ? "Email" : "Sms", to, code,
                    System.currentTimeMillis() + CODE_LIFETIME_MS));
            return Reply.json(email ? "Email" : "Sms");
        });

        // putChallenge {Username, Password, OneTimeCode} -> {SessionToken}; 403 wrong code; 410 expired
        routes.open(Routes.A, "PUT", "/auth/challenge", call -> {
            JsonObject body = call.jsonObject();
            State.User user = checkCredentials(state, body);
            State.SentCode sent = state.lastCodeSentTo(user.Username);
            String code = Json.string(body, "OneTimeCode");
            if (sent == null || code == null || !sent.Code.equals(code.trim())) return Reply.status(403);
            state.sentCodes.remove(sent);
            if (System.currentTimeMillis() > sent.expiresAt) return Reply.status(410);
            return session(state, user);
        });

        // getInstanceGuid -> {InstanceGuid}
        routes.add(Routes.A, "POST", "/apps/instances", call -> {
            String guid = java.util.UUID.randomUUID().toString();
            state.instances.add(guid);
            JsonObject answer = new JsonObject();
            answer.addProperty("InstanceGuid", guid);
            return Reply.json(answer);
        });

        // postInstanceGuid {ApprovalName, InstanceGuid}: logons from that instance need no code from now on
        routes.add(Routes.A, "POST", "/users/{id}/apps/approvals", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonObject body = call.jsonObject();
            String instance = Json.string(body, "InstanceGuid");
            if (instance == null || instance.isEmpty()) return Reply.status(400);
            call.user.ApprovedInstances.add(instance);
            call.user.Approvals.add(body);
            return Reply.ok();
        });

        registerLoginJobs(routes, state);
    }

    private static void registerLoginJobs(Routes routes, State state) {
        // NemIdActivity's page: the NemID stand-in signs in the seeded person and hands the session on
        routes.open(Routes.A, "GET", "/auth/nemid", call -> {
            State.User user = state.user(Json.string(state.nemId, "Username"));
            if (user == null) return Reply.status(404);
            return Reply.redirect("https://" + Routes.A + "/auth/nemid/done?token=" + state.newSession(user));
        });

        // putUserCredentials {Username, Password}: the signed-in user's new logon; 409 taken; 400 empty
        routes.add(Routes.A, "PUT", "/auth/credentials", call -> {
            JsonObject body = call.jsonObject();
            String username = Json.string(body, "Username");
            String password = Json.string(body, "Password");
            if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) return Reply.status(400);
            State.User other = state.user(username.trim());
            if (other != null && other != call.user) return Reply.status(409);
            call.user.Username = username.trim();
            call.user.Password = password;
            return Reply.ok();
        });

        // getPasswordReset ?languagecode=: a reset mail for a known user; 404 for an unknown one
        routes.open(Routes.A, "GET", "/auth/passwordreset/{user}", call -> {
            State.User user = state.user(call.param("user").trim());
            if (user == null) return Reply.status(404);
            JsonObject reset = new JsonObject();
            reset.addProperty("Username", user.Username);
            reset.addProperty("LanguageCode", call.query("languagecode"));
            reset.addProperty("Email", user.Email);
            reset.addProperty("Date", Json.now());
            state.passwordResets.add(reset);
            return Reply.ok();
        });
    }

    private static State.User checkCredentials(State state, JsonObject body) {
        String username = Json.string(body, "Username");
        State.User user = username == null ? null : state.user(username.trim());
        if (user == null || !user.Password.equals(Json.string(body, "Password"))) throw new Reply.Failure(401, "wrong credentials");
        return user;
    }

    private static Reply session(State state, State.User user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("SessionToken", state.newSession(user));
        return Reply.json(answer);
    }
}
