package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The form jobs (voucher, vaccination, contract and its decline poll, termination,
 * feedback, parent survey, medical results, contact info, site presentation, the forms whose paths the
 * dossier overview and the capacity lists give): one generic store.
 * Each kind has a GenericForm template (seed "formTemplates") and entries (seed "formEntries": Kind,
 * ChildId, Id, DisplayName, StatusIconKey, MetaData, Answers). A form is served as its template with
 * the entry's answers as DefaultValues and the ChildId and FormId sections the submit names it by; a
 * multipart submit stores the answers (a new entry when FormId is empty), an update answers the form
 * with the posted values.
 */
final class FormApi {

    private FormApi() {}

    private static final Pattern PART = Pattern.compile(
            "name=\"([^\"]+)\"(?:; filename=\"[^\"]*\")?\r\n(?:Content-Type: [^\r]*\r\n)?\r\n(.*?)\r\n--", Pattern.DOTALL);

    static void register(Routes routes, State state) {
        // FormListItemModel[] per kind and child
        list(routes, state, Routes.A, "/voucher/VoucherList/{c}/{i}", "voucher");
        list(routes, state, Routes.A, "/Vaccination/VaccinationList/{c}/{i}", "vaccination");
        list(routes, state, Routes.A, "/Contract/ContractList/{c}/{i}", "contract");
        list(routes, state, Routes.A, "/termination/terminationlist/{c}", "termination");
        list(routes, state, Routes.D, "/generalfeedback/generalfeedbackList/{c}", "feedback");
        list(routes, state, Routes.A, "/medicalresults/list/{c}", "medicalresult");
        routes.add(Routes.A, "GET", "/voucher/types", call -> Reply.json(state.formTypes.get("voucher")));
        routes.add(Routes.A, "GET", "/medicalresults/types", call -> Reply.json(state.formTypes.get("medicalresult")));

        // GenericForm: new (no id) or an entry's, then its submit and update
        form(routes, state, "/voucher/form/{c}/{i}", "voucher");
        form(routes, state, "/Vaccination/VaccinationForm/{c}/{i}", "vaccination");
        form(routes, state, "/Contract/ContractForm/{c}/{i}", "contract");
        form(routes, state, "/termination/terminationPoll/{c}/{i}", "termination");
        form(routes, state, "/generalfeedback/generalfeedbackpool/{c}/{i}", "feedback");
        form(routes, state, "/dossier/DossierForm/{c}/{i}", "dossier");
        for (String list : DocumentApi.CAPACITY_LISTS) form(routes, state, "/" + list + "/Form/{c}/{i}", list);
        // a new decline poll, naming the contract in its ContractId section
        routes.add(Routes.D, "GET", "/contract/declinedcontractpoll/{c}/{i}/{ContractId}", call ->
                Reply.json(serve(state, "contractFeedback", state.requireOwnChild(call, call.intParam("c")).Id, null, call)));
        routes.add(Routes.D, "GET", "/medicalresults/form/{c}/{Type}/{id}", call -> {
            String id = call.param("id");
            return Reply.json(serve(state, "medicalresult", state.requireOwnChild(call, call.intParam("c")).Id, "0".equals(id) ? null : id, call));
        });
        routes.add(Routes.D, "GET", "/parentSurvey/getParentSurvey", call -> {
            int child = state.requireOwnChild(call, call.intQuery("childId", 0)).Id;
            return Reply.json(serve(state, "parentSurvey", child, call.query("parentSurveyId"), call));
        });
        routes.add(Routes.D, "GET", "/users/{id}/UserInfo", call -> {
            state.requireSelf(call, call.intParam("id"));
            return Reply.json(serve(state, "contactInfo", call.user.Id, String.valueOf(call.user.Id), call));
        });
        routes.add(Routes.D, "GET", "/institutions/{i}/PresentationForm", call -> {
            int site = call.intParam("i");
            if (state.institution(site) == null) throw new Reply.Failure(404, "no institution " + site);
            return Reply.json(serve(state, "sitePresentation", site, String.valueOf(site), call));
        });

        submit(routes, state, "/voucher/SubmitVoucherMultiPart", "voucher");
        submit(routes, state, "/Vaccination/SubmitVaccinationMultiPart", "vaccination");
        submit(routes, state, "/Contract/SubmitContractMultiPart", "contract");
        submit(routes, state, "/contract/savedeclinedcontractpoll", "contractFeedback");
        submit(routes, state, "/termination/saveterminationpoll", "termination");
        submit(routes, state, "/generalfeedback/savegeneralfeedbackpool", "feedback");
        submit(routes, state, "/medicalresults/submitmedicalresultmultiPart", "medicalresult");
        submit(routes, state, "/parentSurvey/saveParentSurvey", "parentSurvey");
        submit(routes, state, "/users/SubmitUserInfoMultiPart", "contactInfo");
        submit(routes, state, "/dossier/SubmitDossierForm", "dossier");
        for (String list : DocumentApi.CAPACITY_LISTS) submit(routes, state, "/" + list + "/SubmitForm", list);
        update(routes, state, "/Contract/updatedeclinedcontractpoll", "contractFeedback");
        update(routes, state, "/termination/updateterminationpoll", "termination");
        update(routes, state, "/generalfeedback/updategeneralfeedbackpool", "feedback");

        // the termination form's tab action: withdraws a stored termination
        routes.add(Routes.D, "GET", "/termination/withdraw/{c}/{id}", call -> {
            JsonObject entry = find(state, "termination", state.requireOwnChild(call, call.intParam("c")).Id, call.param("id"));
            if (entry == null) throw new Reply.Failure(404, "no termination " + call.param("id"));
            state.formEntries.remove(entry);
            return Reply.ok();
        });
    }

    private static void list(Routes routes, State state, String host, String path, String kind) {
        routes.add(host, "GET", path, call -> {
            int child = state.requireOwnChild(call, call.intParam("c")).Id;
            JsonArray items = new JsonArray();
            for (JsonObject e : state.formEntries) {
                if (!kind.equals(Json.string(e, "Kind")) || Json.integer(e, "ChildId") != child) continue;
                JsonObject item = new JsonObject();
                for (String key : new String[] {"Id", "DisplayName", "StatusIconKey", "MetaData"}) {
                    if (e.has(key)) item.add(key, e.get(key));
                }
                items.add(item);
            }
            return Reply.json(items);
        });
    }

    private static void form(Routes routes, State state, String path, String kind) {
        routes.add(Routes.D, "GET", path, call ->
                Reply.json(serve(state, kind, state.requireOwnChild(call, call.intParam("c")).Id, null, call)));
        routes.add(Routes.D, "GET", path + "/{id}", call ->
                Reply.json(serve(state, kind, state.requireOwnChild(call, call.intParam("c")).Id, call.param("id"), call)));
    }

    private static void submit(Routes routes, State state, String path, String kind) {
        routes.add(Routes.D, "POST", path, call -> {
            Map<String, String> parts = parts(call.body);
            JsonObject entry = entry(state, kind, owner(state, call, kind, parts), parts.get("FormId"));
            JsonObject answers = entry.getAsJsonObject("Answers");
            parts.forEach((key, value) -> {
                if (!key.equals("ChildId") && !key.equals("FormId")) answers.addProperty(key, value);
            });
            entry.addProperty("MetaData", "{\"State\": \"" + ("contract".equals(kind) ? "Approved" : "Pending") + "\"}");
            return Reply.ok();
        });
    }

    private static void update(Routes routes, State state, String path, String kind) {
        routes.add(Routes.D, "POST", path, call -> {
            Map<String, String> parts = parts(call.body);
            JsonObject form = serve(state, kind, owner(state, call, kind, parts), parts.get("FormId"), call);
            fill(form, parts);
            return Reply.json(form);
        });
    }

    /** The child (or for contact info the user) a submit names; 403 for another's. */
    private static int owner(State state, Call call, String kind, Map<String, String> parts) {
        int id = Integer.parseInt(parts.getOrDefault("ChildId", "0"));
        if ("contactInfo".equals(kind)) state.requireSelf(call, id);
        else state.requireOwnChild(call, id);
        return id;
    }

    /** The kind's template, with the entry's answers and the sections that name child and form. */
    static JsonObject serve(State state, String kind, int owner, String id, Call call) {
        JsonObject template = state.formTemplates.getAsJsonObject(kind);
        if (template == null) throw new Reply.Failure(404, "no form " + kind);
        JsonObject form = template.deepCopy();
        Map<String, String> sections = new LinkedHashMap<>();
        sections.put("ChildId", String.valueOf(owner));
        sections.put("FormId", id == null ? "" : id);
        call.params.forEach((key, value) -> {
            if (Character.isUpperCase(key.charAt(0))) sections.put(key, value);
        });
        call.query.forEach((key, values) -> sections.put(key, values.get(0)));
        if (id != null) {
            JsonObject entry = find(state, kind, owner, id);
            if (entry == null) throw new Reply.Failure(404, "no " + kind + " " + id);
            Map<String, String> answers = new LinkedHashMap<>();
            entry.getAsJsonObject("Answers").entrySet().forEach(a -> answers.put(a.getKey(), a.getValue().getAsString()));
            fill(form, answers);
        }
        // a field whose MetaData names {ChildId} and {FormId} (a tab action's path) acts on a stored entry only
        JsonArray fields = new JsonArray();
        for (JsonElement f : form.getAsJsonArray("Fields")) {
            String meta = Json.string(f.getAsJsonObject(), "MetaData");
            if (meta != null && meta.contains("{FormId}")) {
                if (id == null) continue;
                f.getAsJsonObject().addProperty("MetaData", meta.replace("{ChildId}", String.valueOf(owner)).replace("{FormId}", id));
            }
            fields.add(f);
        }
        form.add("Fields", fields);
        JsonArray extra = form.has("AdditionalMultiPartSections") ? form.getAsJsonArray("AdditionalMultiPartSections") : new JsonArray();
        sections.forEach((key, value) -> {
            JsonObject section = new JsonObject();
            section.addProperty("Key", key);
            section.addProperty("Value", value);
            section.addProperty("MimeType", "text/plain");
            extra.add(section);
        });
        form.add("AdditionalMultiPartSections", extra);
        return form;
    }

    private static void fill(JsonObject form, Map<String, String> answers) {
        for (JsonElement f : form.getAsJsonArray("Fields")) {
            String key = Json.string(f.getAsJsonObject(), "MultiPartKey");
            if (key != null && answers.containsKey(key)) f.getAsJsonObject().addProperty("DefaultValue", answers.get(key));
        }
    }

    private static JsonObject find(State state, String kind, int owner, String id) {
        for (JsonObject e : state.formEntries) {
            if (kind.equals(Json.string(e, "Kind")) && Json.integer(e, "ChildId") == owner && id.equals(Json.string(e, "Id"))) return e;
        }
        return null;
    }

    /** The entry a submit names, or a new one (id one above the highest) when it names none. */
    private static JsonObject entry(State state, String kind, int owner, String id) {
        if (id != null && !id.isEmpty()) {
            JsonObject e = find(state, kind, owner, id);
            if (e == null) throw new Reply.Failure(404, "no " + kind + " " + id);
            return e;
        }
        int next = 1;
        for (JsonObject e : state.formEntries) next = Math.max(next, Integer.parseInt(Json.string(e, "Id")) + 1);
        JsonObject title = state.formTemplates.getAsJsonObject(kind).getAsJsonObject("FormTitle");
        JsonObject e = new JsonObject();
        e.addProperty("Kind", kind);
        e.addProperty("ChildId", owner);
        e.addProperty("Id", String.valueOf(next));
        e.addProperty("DisplayName", title == null ? kind : Json.string(title, "PlainText"));
        e.addProperty("StatusIconKey", "icon_voucher_pending");
        e.add("Answers", new JsonObject());
        state.formEntries.add(e);
        return e;
    }

    /** The parts of a multipart body, name -> content (a file part's bytes as text). */
    static Map<String, String> parts(String body) {
        Map<String, String> parts = new LinkedHashMap<>();
        Matcher m = PART.matcher(body == null ? "" : body);
        while (m.find()) parts.put(m.group(1), m.group(2));
        return parts;
    }
}
