package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Stand-in for the parent's access management. A/userrole: the users a parent
 * has put in a role for a child (grandparent, neighbour ...), and the children's own logins (role
 * type Child, ObjectId = the child's id); seeded under userRoles (RoleUserModel plus CreatorId, the
 * parent, and ChildIds, the children the role relates to) and userRoleTypes. A/user and D/user: the
 * users the parent invited through a generic form per user type; seeded under invitedUsers (Id,
 * DisplayName, State, CreatorId), userFormTypes (FormListItemModel) and createUserForms (type ->
 * GenericForm).
 */
final class UserRoleApi {

    private UserRoleApi() {}

    static void register(Routes routes, State state) {
        registerInvitations(routes, state);

        // getExistingUserRoles -> RoleUserModel[]: every role the parent created
        routes.add(Routes.A, "GET", "/userrole/existinguserroles/{id}", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonArray list = new JsonArray();
            for (JsonObject r : state.userRoles) if (Json.integer(r, "CreatorId") == call.user.Id) list.add(shown(r));
            return Reply.json(list);
        });

        // getChildCreatedRoles -> RoleUserModel[]: the roles related to the child, its own login among them
        routes.add(Routes.A, "GET", "/userrole/createduserrolesforchild/{id}", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("id"));
            JsonArray list = new JsonArray();
            for (JsonObject r : state.userRoles) if (Json.containsInt(r, "ChildIds", child.Id)) list.add(shown(r));
            return Reply.json(list);
        });

        // getAvailableUserRoles -> TranslatedUserRoleTypeModel[]
        routes.add(Routes.A, "GET", "/userrole/availableroles", call -> Reply.json(state.userRoleTypes));

        // getSuggestedAccessRoleUsers (creator, child) -> BasicRoleUserModel[]: the creator's users not yet related to the child
        routes.add(Routes.A, "GET", "/userrole/suggesteduserroles/{creator}/{child}", call -> {
            state.requireSelf(call, call.intParam("creator"));
            State.Child child = state.requireOwnChild(call, call.intParam("child"));
            JsonArray list = new JsonArray();
            for (JsonObject r : state.userRoles) {
                if (Json.integer(r, "CreatorId") != call.user.Id || Json.containsInt(r, "ChildIds", child.Id)) continue;
                JsonObject b = new JsonObject();
                b.addProperty("ObjectId", Json.integer(r, "ObjectId"));
                b.addProperty("DisplayName", Json.string(r, "DisplayName"));
                b.addProperty("UserRoleType", Json.string(r, "UserRoleType"));
                list.add(b);
            }
            return Reply.json(list);
        });

        // postUserRole CreateUserRoleRequest {UserId, UserRole (RoleUserModel), ChildId}
        routes.add(Routes.A, "POST", "/userrole/createuserinrole", call -> {
            JsonObject body = call.jsonObject();
            state.requireSelf(call, Json.integer(body, "UserId"));
            State.Child child = state.requireOwnChild(call, Json.integer(body, "ChildId"));
            if (!body.has("UserRole") || !body.get("UserRole").isJsonObject()) throw new Reply.Failure(400, "UserRole is required");
            JsonObject role = body.getAsJsonObject("UserRole").deepCopy();
            if ("Child".equals(Json.string(role, "UserRoleType"))) {
                role.addProperty("ObjectId", child.Id);
                state.userRoles.removeIf(r -> Json.integer(r, "ObjectId") == child.Id && "Child".equals(Json.string(r, "UserRoleType")));
            } else {
                int id = 500;
                for (JsonObject r : state.userRoles) id = Math.max(id, Json.integer(r, "ObjectId"));
                role.addProperty("ObjectId", id + 1);
                role.addProperty("DisplayName", Json.string(role, "FirstName") + " " + Json.string(role, "LastName"));
            }
            // the app posts with a plain Gson ("May 15, 2020, 12:00:00 AM"); stored in the seed's form
            Date birthday = Reply.GSON.fromJson(role.get("Birthday"), Date.class);
            if (birthday != null) role.addProperty("Birthday", LocalDateTime.ofInstant(birthday.toInstant(), ZoneId.systemDefault()).format(Json.DATE));
            role.addProperty("HasAccess", true);
            role.addProperty("CreatorId", call.user.Id);
            JsonArray children = new JsonArray();
            children.add(child.Id);
            role.add("ChildIds", children);
            state.userRoles.add(role);
            return Reply.ok();
        });

        // postRoleRelationToUser {ProxyId, UserRoleId, ChildId, UserRoleType}: an existing user also for this child
        routes.add(Routes.A, "POST", "/userrole/addrelationtouser", call -> {
            JsonObject body = call.jsonObject();
            state.requireSelf(call, Json.integer(body, "ProxyId"));
            State.Child child = state.requireOwnChild(call, Json.integer(body, "ChildId"));
            JsonObject role = ownRole(state, call, Json.integer(body, "UserRoleId"));
            if (!Json.containsInt(role, "ChildIds", child.Id)) role.getAsJsonArray("ChildIds").add(child.Id);
            return Reply.ok();
        });

        // putEndUserRole: the app fills the path with the role's id, the child's id and the role type
        routes.add(Routes.A, "PUT", "/userrole/enduserrole/{id}/{child}/{type}", call -> {
            JsonObject role = ownRole(state, call, call.intParam("id"));
            int child = state.requireOwnChild(call, call.intParam("child")).Id;
            JsonArray children = role.getAsJsonArray("ChildIds");
            for (int i = children.size() - 1; i >= 0; i--) if (children.get(i).getAsInt() == child) children.remove(i);
            if (children.size() == 0) state.userRoles.remove(role);
            return Reply.ok();
        });
    }

    private static void registerInvitations(Routes routes, State state) {
        // getUserInvitationList -> FormListItemModel[], MetaData {State, UserId} as a JSON string
        routes.add(Routes.A, "GET", "/user/invitedUsersList", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject u : state.invitedUsers) {
                if (Json.integer(u, "CreatorId") != call.user.Id) continue;
                JsonObject meta = new JsonObject();
                meta.addProperty("State", Json.string(u, "State"));
                meta.addProperty("UserId", Json.string(u, "Id"));
                JsonObject item = new JsonObject();
                item.addProperty("Id", Json.string(u, "Id"));
                item.addProperty("DisplayName", Json.string(u, "DisplayName"));
                item.addProperty("StatusIconKey", "");
                item.addProperty("MetaData", meta.toString());
                list.add(item);
            }
            return Reply.json(list);
        });

        // getCreateUserTypes -> FormListItemModel[] (DisplayName is the app's string resource name)
        routes.add(Routes.A, "GET", "/user/userFormTypes", call -> Reply.json(state.userFormTypes));

        // getDeleteUser -> "true" | "false"
        routes.add(Routes.A, "GET", "/user/deleteUser/{id}", call ->
                Reply.json(String.valueOf(state.invitedUsers.removeIf(u -> call.param("id").equals(Json.string(u, "Id"))
                        && Json.integer(u, "CreatorId") == call.user.Id))));

        // GET_CREATE_USER_FORM (the path has an empty segment) -> GenericForm of the type
        routes.add(Routes.D, "GET", "/user/createUserForm//{type}", call -> {
            JsonObject form = state.createUserForms.getAsJsonObject(call.param("type"));
            if (form == null) throw new Reply.Failure(404, "no user form " + call.param("type"));
            return Reply.json(form);
        });

        // SEND_CREATE_USER_FORM_ITEM_MULTI_PART: the form's fields; the user then stands in the list as Pending
        routes.add(Routes.D, "POST", "/user/createUser", call -> {
            java.util.Map<String, String> fields = new java.util.HashMap<>();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", java.util.regex.Pattern.DOTALL)
                    .matcher(call.body == null ? "" : call.body);
            while (m.find()) fields.put(m.group(1), m.group(2));
            String first = fields.get("FirstName"), last = fields.get("LastName");
            if (first == null || first.isEmpty() || last == null || last.isEmpty()) throw new Reply.Failure(400, "FirstName and LastName are required");
            int id = 600;
            for (JsonObject u : state.invitedUsers) id = Math.max(id, Integer.parseInt(Json.string(u, "Id")));
            JsonObject u = new JsonObject();
            u.addProperty("Id", String.valueOf(id + 1));
            u.addProperty("DisplayName", first + " " + last);
            u.addProperty("Email", fields.get("Email"));
            u.addProperty("FormType", fields.get("FormType"));
            u.addProperty("State", "Pending");
            u.addProperty("CreatorId", call.user.Id);
            state.invitedUsers.add(u);
            return Reply.ok();
        });
    }

    private static JsonObject ownRole(State state, Call call, int id) {
        for (JsonObject r : state.userRoles) {
            if (Json.integer(r, "ObjectId") != id) continue;
            if (Json.integer(r, "CreatorId") != call.user.Id) throw new Reply.Failure(403, "not your user");
            return r;
        }
        throw new Reply.Failure(404, "no user role " + id);
    }

    /** The RoleUserModel without the stand-in's own fields. */
    private static JsonObject shown(JsonObject role) {
        JsonObject copy = role.deepCopy();
        copy.remove("CreatorId");
        copy.remove("ChildIds");
        return copy;
    }
}
