package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The parent's settings: own phone and e-mail, who may see them per child,
 * e-mail notification choices and the pick-up person PIN code. Seeded under
 * "contactInfoPermissions", "emailNotificationSettings" and "pinCodes"; what the app puts is kept.
 * Also the help centre's page per language (seed "helpCenterPages") that HelpCenterFragment loads,
 * and the institution's contact list those permissions make.
 */
final class SettingsApi {

    private static final Random RANDOM = new Random();

    private SettingsApi() {}

    static void register(Routes routes, State state) {
        // getContactInfo -> ContactInfo {Phone, Mail}
        routes.add(Routes.A, "GET", "/users/{id}/contactinfo", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonObject info = new JsonObject();
            info.addProperty("Phone", call.user.Phone);
            info.addProperty("Mail", call.user.Email);
            return Reply.json(info);
        });

        // putContactInfo {phone, email}
        routes.add(Routes.A, "PUT", "/users/{id}/contactinfo", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonObject body = call.jsonObject();
            call.user.Phone = Json.string(body, "phone");
            call.user.Email = Json.string(body, "email");
            return Reply.ok();
        });

        // get/putContactInfoPermissions -> ContactInfoPermissions {Id, Adresse, Email, Email2, Phone, Phone2, PhoneMobile}
        routes.add(Routes.A, "GET", "/users/{id}/{c}/ContactInfoPermissions", call -> {
            state.requireSelf(call, call.intParam("id"));
            return Reply.json(permissions(state, call));
        });
        routes.add(Routes.A, "PUT", "/users/{id}/{c}/ContactInfoPermissions", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonObject stored = permissions(state, call);
            JsonObject body = call.jsonObject();
            for (String level : new String[] {"Adresse", "Email", "Email2", "Phone", "Phone2", "PhoneMobile"}) {
                if (!body.has(level)) throw new Reply.Failure(400, level + " is required");
                stored.add(level, body.get(level));
            }
            return Reply.ok();
        });

        // getInstitutionContacts: contact/{i}?limitToUser={c} (the caller's child there) -> Contact[] {ChildName, ChildId,
        // Contacts: ContactParent[]}: per child at the institution, its parents' details whose level is Parents
        routes.add(Routes.A, "GET", "/contact/{i}", call -> {
            State.Child own = state.requireOwnChild(call, call.intQuery("limitToUser", 0));
            if (own.InstitutionId != call.intParam("i")) throw new Reply.Failure(404, "child not at institution " + call.param("i"));
            String[] levels = {"Adresse", "Email", "Email2", "Phone", "Phone2", "PhoneMobile"};
            String[] fields = {"Address", "Email", "Email2", "Phone", "Phone2", "Mobile"};
            JsonArray contacts = new JsonArray();
            for (State.Child child : state.children) {
                if (child.InstitutionId != own.InstitutionId) continue;
                JsonArray parents = new JsonArray();
                for (JsonObject p : state.contactInfoPermissions) {
                    if (Json.integer(p, "ChildId") != child.Id) continue;
                    JsonObject parent = Reply.GSON.toJsonTree(state.userById(Json.integer(p, "UserId"))).getAsJsonObject();
                    JsonObject shared = new JsonObject();
                    for (int f = 0; f < levels.length; f++) {
                        if ("Parents".equals(Json.string(p, levels[f])) && parent.has(fields[f])) shared.add(fields[f], parent.get(fields[f]));
                    }
                    if (shared.size() == 0) continue;
                    shared.add("Name", parent.get("Name"));
                    parents.add(shared);
                }
                if (parents.size() == 0) continue;
                JsonObject contact = new JsonObject();
                contact.addProperty("ChildName", child.Name);
                contact.addProperty("ChildId", child.Id);
                contact.add("Contacts", parents);
                contacts.add(contact);
            }
            return Reply.json(contacts);
        });

        // get/putEmailNotificationSettings -> EmailNotificationSetting
        routes.add(Routes.A, "GET", "/users/{id}/mail/notification", call -> {
            state.requireSelf(call, call.intParam("id"));
            return Reply.json(ownEntry(state.emailNotificationSettings, call.user.Id));
        });
        routes.add(Routes.A, "PUT", "/users/{id}/mail/notification", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonObject setting = ownEntry(state.emailNotificationSettings, call.user.Id);
            for (String key : call.jsonObject().keySet()) setting.add(key, call.jsonObject().get(key));
            return Reply.ok();
        });

        // getPinCodeGenerationDate -> SimpleDateResponse {Data}; 404 while none was made
        routes.add(Routes.A, "GET", "/pincode/generationdate/{id}/{type}", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonObject pin = pinCode(state, call.user.Id, call.param("type"));
            if (pin == null) throw new Reply.Failure(404, "no pin code");
            JsonObject date = new JsonObject();
            date.addProperty("Data", Json.string(pin, "Created"));
            return Reply.json(date);
        });

        // postGenerateNewPinCode {ProxyObjectId, PinCodeType} -> GeneratePinCodeResponse {PinCode, PinCodeType, Created}
        routes.add(Routes.A, "POST", "/pincode/generate", call -> {
            JsonObject body = call.jsonObject();
            state.requireSelf(call, Json.integer(body, "ProxyObjectId"));
            String type = Json.string(body, "PinCodeType");
            if (type == null) throw new Reply.Failure(400, "PinCodeType is required");
            JsonObject pin = pinCode(state, call.user.Id, type);
            if (pin == null) {
                pin = new JsonObject();
                pin.addProperty("UserId", call.user.Id);
                pin.addProperty("PinCodeType", type);
                state.pinCodes.add(pin);
            }
            pin.addProperty("PinCode", 1000 + RANDOM.nextInt(9000));
            pin.addProperty("Created", Json.now());
            JsonObject answer = pin.deepCopy();
            answer.remove("UserId");
            return Reply.json(answer);
        });

        // HelpCenterFragment's WebView: client_help_center_url with the app's language -> the page (no session)
        routes.open(Routes.D, "GET", "/helpcenter/{language}", call -> {
            if (!state.helpCenterPages.has(call.param("language"))) throw new Reply.Failure(404, "no help page " + call.param("language"));
            return Reply.file("text/html; charset=utf-8", state.helpCenterPages.get(call.param("language")).getAsString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The seeded levels of the user for one of the user's children (the {c} of the path). */
    private static JsonObject permissions(State state, Call call) {
        State.Child child = state.requireOwnChild(call, call.intParam("c"));
        for (JsonObject p : state.contactInfoPermissions) {
            if (Json.integer(p, "UserId") == call.user.Id && Json.integer(p, "ChildId") == child.Id) return p;
        }
        throw new Reply.Failure(404, "no contact info permissions for child " + child.Id);
    }

    private static JsonObject ownEntry(java.util.List<JsonObject> list, int userId) {
        for (JsonObject o : list) {
            if (Json.integer(o, "UserId") == userId) return o;
        }
        throw new Reply.Failure(404, "no settings for user " + userId);
    }

    private static JsonObject pinCode(State state, int userId, String type) {
        for (JsonObject p : state.pinCodes) {
            if (Json.integer(p, "UserId") == userId && type.equals(Json.string(p, "PinCodeType"))) return p;
        }
        return null;
    }
}
