package backend;

import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Check-in reports: an incident or injury report staff wrote about a child must be
 * signed before the child can be checked out. Checking out such a child is refused with the report
 * (the app's ChildReportModel shape: ReportId, ReportType, LokaliseKeyReportName,
 * LokaliseKeyReportDescription); the report's PDF is served from host D, and the signature the app
 * posts is stored against the report, which then counts as signed.
 */
final class CheckInReportApi {

    private CheckInReportApi() {}

    static void register(Routes routes, State state) {
        // postCheckOut ?institutionid -> no body; 409 with the report while one is unsigned
        routes.add(Routes.A, "POST", "/users/{id}/nemtjekind/checkout", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("id"));
            for (JsonObject report : state.checkinReports) {
                if (Json.integer(report, "ChildId") == child.Id && !Json.bool(report, "Signed")) {
                    JsonObject model = new JsonObject();
                    for (String key : new String[] {"ReportId", "ReportType", "LokaliseKeyReportName", "LokaliseKeyReportDescription"}) {
                        model.add(key, report.get(key));
                    }
                    return Reply.body(409, Reply.GSON.toJson(model));
                }
            }
            child.State = "CheckedOut";
            return Reply.ok();
        });

        // GET_FILE_URL /Media/GetFileByIdAndType/{id}/Report -> the report's PDF
        routes.add(Routes.D, "GET", "/Media/GetFileByIdAndType/{id}/Report", call -> {
            JsonObject report = report(state, call, call.param("id"));
            return Reply.body(200, Json.string(report, "Pdf"));
        });

        // saveSignature ?userid (the child)&reportid, body: the signature image
        routes.add(Routes.D, "POST", "/nemtjekind/savesignature", call -> {
            JsonObject report = report(state, call, call.query("reportid"));
            if (Json.integer(report, "ChildId") != call.intQuery("userid", 0)) throw new Reply.Failure(400, "report of another child");
            if (call.bytes.length == 0) throw new Reply.Failure(400, "no signature");
            report.addProperty("Signature", Base64.getEncoder().encodeToString(call.bytes));
            report.addProperty("Signed", true);
            return Reply.ok();
        });
    }

    /** The report with that id about one of the caller's children; 404 otherwise. */
    private static JsonObject report(State state, Call call, String reportId) {
        for (JsonObject report : state.checkinReports) {
            if (Json.string(report, "ReportId").equals(reportId)) {
                state.requireOwnChild(call, Json.integer(report, "ChildId"));
                return report;
            }
        }
        throw new Reply.Failure(404, "no report " + reportId);
    }
}
