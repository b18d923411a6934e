package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The document jobs: dossier overview, portfolio books, the data-protection notice, the
 * SEPA mandate, child reports and the files they open (seed "dossiers", "portfolios",
 * "dataProtectionNotice", "debtorCreditInfo", "childReports", "mediaFiles") and the capacity lists
 * ("capacityLists": the seeded sections, then one listing the child's forms of that list, which
 * open and submit through FormApi). A posted SEPA mandate replaces the stored one; consent given
 * stamps the date it was given.
 */
final class DocumentApi {

    private DocumentApi() {}

    /** The capacity lists; their entries are FormApi forms of the list's name as kind. */
    static final String[] CAPACITY_LISTS = {"WaitingList", "Enrollment", "Booking"};

    /** The host ChildReportFragment downloads report files from. */
    static final String KINDERGARTEN = "api.kindergarten.example";

    static void register(Routes routes, State state) {
        // getDossiers -> GenericListHeaderItem[] of the child
        routes.add(Routes.A, "GET", "/dossier/GetDossierOverview/{c}", call -> {
            int child = state.requireOwnChild(call, call.intParam("c")).Id;
            JsonArray headers = new JsonArray();
            for (JsonObject h : state.dossiers) {
                if (Json.integer(h, "ChildId") == child) headers.add(h);
            }
            return Reply.json(headers);
        });

        // UrlHandler GET_FILE_URL: a file's content by id and media source
        routes.add(Routes.D, "GET", "/Media/GetFileByIdAndType/{id}/{source}", call -> {
            for (JsonObject f : state.mediaFiles) {
                if (call.param("id").equals(Json.string(f, "Id")) && call.param("source").equals(Json.string(f, "MediaSource"))) {
                    return Reply.text(Json.string(f, "Content"));
                }
            }
            throw new Reply.Failure(404, "no file " + call.param("id"));
        });

        // getPortfolios -> Portfolio[] (the child's published books)
        routes.add(Routes.A, "GET", "/Portfolio/GetPublishedPortfolioBooks/{c}", call -> {
            int child = state.requireOwnChild(call, call.intParam("c")).Id;
            JsonArray books = new JsonArray();
            for (JsonObject b : state.portfolios) {
                if (Json.integer(b, "ChildId") == child) books.add(b);
            }
            return Reply.json(books);
        });

        // dataProtectionNotice -> DataProtectionNoticeModel {html}
        routes.add(Routes.D, "GET", "/users/{id}/dataprotectionnotice", call -> {
            state.requireSelf(call, call.intParam("id"));
            return Reply.json(state.dataProtectionNotice);
        });

        // getDebitorCreditInfo / postDebitorCreditInfo: DebitorCreditInfoDto of the user
        routes.add(Routes.A, "GET", "/users/{id}/DebtorCreditInfo", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonObject info = state.debtorCreditInfo.getAsJsonObject(String.valueOf(call.user.Id));
            return info == null ? Reply.ok() : Reply.json(info);
        });
        routes.add(Routes.A, "POST", "/users/{id}/DebtorCreditInfo", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonObject posted = call.jsonObject();
            JsonObject old = state.debtorCreditInfo.getAsJsonObject(String.valueOf(call.user.Id));
            boolean consent = Json.bool(posted, "AllowAutoWithdrawal");
            if (!consent) posted.remove("DateAutoWithdrawalWasAccepted");
            else if (old != null && Json.bool(old, "AllowAutoWithdrawal")) posted.add("DateAutoWithdrawalWasAccepted", old.get("DateAutoWithdrawalWasAccepted"));
            else posted.addProperty("DateAutoWithdrawalWasAccepted", Json.now());
            state.debtorCreditInfo.add(String.valueOf(call.user.Id), posted);
            return Reply.ok();
        });

        // getChildReports -> ChildReport[] of the user's children; the files come from the kindergarten host
        routes.add(Routes.A, "GET", "/users/{id}/childreport", call -> {
            state.requireSelf(call, call.intParam("id"));
            JsonArray reports = new JsonArray();
            for (JsonObject r : state.childReports) {
                if (call.user.ChildIds.contains(Json.integer(r, "ChildId"))) {
                    JsonObject report = r.deepCopy();
                    report.remove("Content");
                    reports.add(report);
                }
            }
            return Reply.json(reports);
        });
        routes.add(KINDERGARTEN, "GET", "/users/{id}/childreport/{report}", call -> {
            state.requireSelf(call, call.intParam("id"));
            for (JsonObject r : state.childReports) {
                if (Json.integer(r, "Id") == call.intParam("report") && call.user.ChildIds.contains(Json.integer(r, "ChildId"))) {
                    return Reply.text(Json.string(r, "Content"));
                }
            }
            throw new Reply.Failure(404, "no report " + call.param("report"));
        });

        // getDynamicListStructure -> DynamicListAPIStructure of the list for the child
        for (String list : CAPACITY_LISTS) {
            routes.add(Routes.D, "GET", "/" + list + "/List/{c}", call -> {
                int child = state.requireOwnChild(call, call.intParam("c")).Id;
                for (JsonObject l : state.capacityLists) {
                    if (list.equals(Json.string(l, "List")) && Json.integer(l, "ChildId") == child) return Reply.json(withEntries(state, l, list, child));
                }
                throw new Reply.Failure(404, "no " + list + " for " + child);
            });
        }
    }

    /** The seeded list with a last section holding the child's forms of the list, each opening its form. */
    private static JsonObject withEntries(State state, JsonObject seeded, String list, int child) {
        JsonObject answer = seeded.deepCopy();
        JsonArray items = new JsonArray();
        for (JsonObject e : state.formEntries) {
            if (!list.equals(Json.string(e, "Kind")) || Json.integer(e, "ChildId") != child) continue;
            JsonObject meta = new JsonObject();
            meta.addProperty("Type", "Form");
            meta.addProperty("Form", encode("https://" + Routes.D + "/" + list + "/Form/" + child + "/0/" + Json.string(e, "Id")));
            meta.addProperty("FormSubmit", encode("https://" + Routes.D + "/" + list + "/SubmitForm"));
            JsonObject item = new JsonObject();
            item.addProperty("Id", Json.string(e, "Id"));
            item.add("Title", text(Json.string(e, "DisplayName")));
            item.add("Subtitle", text(e.has("Subtitle") ? Json.string(e, "Subtitle") : Json.string(answer, "EntriesSubtitle")));
            item.addProperty("Metadata", meta.toString());
            items.add(item);
        }
        JsonObject section = new JsonObject();
        section.add("Title", text(Json.string(answer, "EntriesTitle")));
        section.add("ItemList", items);
        answer.getAsJsonArray("HeaderItems").add(section);
        return answer;
    }

    private static JsonObject text(String plain) {
        JsonObject t = new JsonObject();
        t.addProperty("PlainText", plain);
        return t;
    }

    private static String encode(String url) {
        return java.net.URLEncoder.encode(url, java.nio.charset.StandardCharsets.UTF_8);
    }
}
