package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Stand-in for the municipality's place self-service (A/NemPladsMVCAPI/api): a
 * child's places and the actions on them, the municipality's proposal, institutions with their free
 * places and details, enrolling, resigning and cancelling, vacancy alerts and the three texts.
 * Seeded under nemPladsChildren, nemPladsInstitutions, nemPladsEnrollments, nemPladsNotifications
 * and nemPladsTexts. Statuses: Applied (may be cancelled), Enrolled (may be resigned), Resigned.
 */
final class NemPladsApi {

    private static final String P = "/NemPladsMVCAPI/api";

    private NemPladsApi() {}

    static void register(Routes routes, State state) {
        // nemplads_getEnrollmentsTask -> Enrollment[]
        routes.add(Routes.A, "GET", P + "/daycare/getenrollments", call -> {
            int child = ownChild(state, call);
            JsonArray list = new JsonArray();
            for (JsonObject e : state.nemPladsEnrollments) if (Json.integer(e, "ChildObjectId") == child) list.add(e);
            return Reply.json(list);
        });

        // nemplads_getActionsTask -> Action[]: resign an open place, cancel an application
        routes.add(Routes.A, "GET", P + "/daycare/getrelevantactions", call -> {
            int child = ownChild(state, call);
            JsonArray list = new JsonArray();
            for (JsonObject e : state.nemPladsEnrollments) {
                if (Json.integer(e, "ChildObjectId") != child) continue;
                String status = Json.string(e, "Status");
                JsonObject a = new JsonObject();
                a.addProperty("ChildObjectId", child);
                a.addProperty("InstitutionObjectId", Json.integer(e, "InstitutionObjectId"));
                a.addProperty("Date", Json.string(e, "StartDate"));
                String name = Json.string(e, "InstitutionName");
                if ("Enrolled".equals(status) && Json.string(e, "EndDate") == null) {
                    a.addProperty("ActionType", "ConfirmResignation");
                    a.addProperty("Description", "Resign the place at " + name);
                    a.addProperty("ConfirmDescription", "Choose the last day at " + name);
                    LocalDateTime earliest = LocalDate.now().plusMonths(1).withDayOfMonth(1).atStartOfDay();
                    a.addProperty("EarliestEndDate", earliest.format(Json.DATE));
                    a.addProperty("EndDate", earliest.plusMonths(1).minusDays(1).format(Json.DATE));
                } else if ("Applied".equals(status)) {
                    a.addProperty("ActionType", "ConfirmCancellation");
                    a.addProperty("Description", "Cancel the application for " + name);
                    a.addProperty("ConfirmDescription", "Cancel the application for " + name + "?");
                } else {
                    continue;
                }
                list.add(a);
            }
            return Reply.json(list);
        });

        // nemplads_getMunicipalityProposesTask -> MunicipalityPropose (the child's, or an empty one)
        routes.add(Routes.A, "GET", P + "/municipality/getmunicipalityproposes", call -> {
            JsonObject proposal = nemPladsChild(state, call).getAsJsonObject("Proposal");
            return Reply.json(proposal == null ? new JsonObject() : proposal);
        });

        // nemplads_getRelevantInstitutions -> Institution[] {ObjectId, Name}
        routes.add(Routes.A, "GET", P + "/institution/getrelevantinstitutions", call -> {
            ownChild(state, call);
            JsonArray list = new JsonArray();
            for (JsonObject i : state.nemPladsInstitutions) {
                JsonObject o = new JsonObject();
                o.addProperty("ObjectId", Json.integer(i, "ObjectId"));
                o.addProperty("Name", Json.string(i, "Name"));
                list.add(o);
            }
            return Reply.json(list);
        });

        // nemplads_getOffers ?institutionid (0: all)&startdate -> Offer[]: a place free from the later of startdate and FreeFrom
        routes.add(Routes.A, "GET", P + "/daycare/getavailability", call -> {
            ownChild(state, call);
            int wanted = call.intQuery("institutionid", 0);
            LocalDateTime start = day(call.query("startdate"));
            JsonArray list = new JsonArray();
            for (JsonObject i : state.nemPladsInstitutions) {
                if (wanted != 0 && wanted != Json.integer(i, "ObjectId")) continue;
                LocalDateTime free = Json.date(Json.string(i, "FreeFrom"));
                if (free == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("InstitutionObjectid", Json.integer(i, "ObjectId"));
                o.addProperty("InstitutionName", Json.string(i, "Name"));
                o.addProperty("AvailableFromDate", (free.isAfter(start) ? free : start).format(Json.DATE));
                o.add("DistanceFromChildInKilometers", i.get("DistanceFromChildInKilometers"));
                o.addProperty("DistanceCalculated", i.has("DistanceFromChildInKilometers"));
                o.add("Latitude", i.get("Latitude"));
                o.add("Longitude", i.get("Longitude"));
                o.addProperty("Address", Json.string(i.getAsJsonObject("AddressInfo"), "Street") + " "
                        + Json.string(i.getAsJsonObject("AddressInfo"), "HouseNumber"));
                list.add(o);
            }
            return Reply.json(list);
        });

        // nemplads_getInstitutionDetailsTask ?institutionIds -> InstitutionDetails[]
        routes.add(Routes.A, "GET", P + "/Institution/GetInstitutionDetails", call -> {
            JsonArray list = new JsonArray();
            list.add(institution(state, call.intQuery("institutionIds", 0)));
            return Reply.json(list);
        });

        // nemplads_performEnrollmentTask: a new application from startdate (to enddate, "null" when open)
        routes.add(Routes.A, "GET", P + "/enrollment/enrollmentwithenddate", call -> {
            int child = ownChild(state, call);
            JsonObject institution = institution(state, call.intQuery("institutionobjectid", 0));
            JsonObject e = new JsonObject();
            e.addProperty("ChildObjectId", child);
            e.addProperty("InstitutionObjectId", Json.integer(institution, "ObjectId"));
            e.addProperty("InstitutionName", Json.string(institution, "Name"));
            e.addProperty("Status", "Applied");
            e.addProperty("StartDate", day(call.query("startdate")).format(Json.DATE));
            String end = call.query("enddate");
            if (end != null && !"null".equals(end)) e.addProperty("EndDate", day(end).format(Json.DATE));
            state.nemPladsEnrollments.add(e);
            return Reply.json(answer(true, "Application for " + Json.string(institution, "Name") + " registered"));
        });

        // nemplads_performResignationTask: the open place ends on enddate
        routes.add(Routes.A, "GET", P + "/enrollment/resignationenrollment", call -> {
            JsonObject e = enrollment(state, call, "Enrolled");
            if (e == null || Json.string(e, "EndDate") != null) return Reply.json(answer(false, "No open place to resign"));
            e.addProperty("EndDate", day(call.query("enddate")).format(Json.DATE));
            e.addProperty("Status", "Resigned");
            return Reply.json(answer(true, "Resignation from " + Json.string(e, "InstitutionName") + " registered"));
        });

        // nemplads_performCancellationTask: the application is withdrawn
        routes.add(Routes.A, "GET", P + "/enrollment/cancelenrollment", call -> {
            JsonObject e = enrollment(state, call, "Applied");
            if (e == null) return Reply.json(answer(false, "No application to cancel"));
            state.nemPladsEnrollments.remove(e);
            return Reply.json(answer(true, "Application for " + Json.string(e, "InstitutionName") + " cancelled"));
        });

        // nemplads_getTextTask ?texttype=Help|Contact|Rules -> TextWrapper {Html}
        routes.add(Routes.A, "GET", P + "/misc/gettext", call -> {
            String html = call.query("texttype") == null ? null : Json.string(state.nemPladsTexts, call.query("texttype"));
            if (html == null) throw new Reply.Failure(404, "no text " + call.query("texttype"));
            JsonObject text = new JsonObject();
            text.addProperty("Html", html);
            return Reply.json(text);
        });

        // nemplads_getNotifications ?childobjectid -> Notification[]
        routes.add(Routes.A, "GET", P + "/notification/getnotifications", call -> {
            int child = ownChild(state, call);
            JsonArray list = new JsonArray();
            for (JsonObject n : state.nemPladsNotifications) if (Json.integer(n, "ChildObjectId") == child) list.add(n);
            return Reply.json(list);
        });

        // nemplads_createDeleteNotification Notification -> Answer
        routes.add(Routes.A, "POST", P + "/notification/createnotification", call -> {
            JsonObject body = call.jsonObject();
            int child = Json.integer(body, "ChildObjectId");
            requireNemPladsChild(state, call, child);
            JsonObject institution = institution(state, Json.integer(body, "InstitutionObjectId"));
            if (Json.date(Json.string(body, "StartDate")) == null) throw new Reply.Failure(400, "StartDate is required");
            int id = 900;
            for (JsonObject n : state.nemPladsNotifications) id = Math.max(id, Json.integer(n, "Id"));
            JsonObject n = new JsonObject();
            n.addProperty("Id", id + 1);
            n.addProperty("ChildObjectId", child);
            n.addProperty("InstitutionObjectId", Json.integer(institution, "ObjectId"));
            n.addProperty("InstitutionName", Json.string(institution, "Name"));
            n.addProperty("StartDate", Json.date(Json.string(body, "StartDate")).format(Json.DATE));
            state.nemPladsNotifications.add(n);
            return Reply.json(answer(true, "Alert created"));
        });

        routes.add(Routes.A, "POST", P + "/notification/deletenotification", call -> {
            JsonObject body = call.jsonObject();
            for (JsonObject n : state.nemPladsNotifications) {
                if (Json.integer(n, "Id") == Json.integer(body, "Id")) {
                    requireNemPladsChild(state, call, Json.integer(n, "ChildObjectId"));
                    state.nemPladsNotifications.remove(n);
                    return Reply.json(answer(true, "Alert deleted"));
                }
            }
            throw new Reply.Failure(404, "no alert " + Json.integer(body, "Id"));
        });
    }

    /** ?childobjectid must name one of the caller's self-service children. */
    private static int ownChild(State state, Call call) {
        return Json.integer(nemPladsChild(state, call), "Id");
    }

    private static JsonObject nemPladsChild(State state, Call call) {
        return requireNemPladsChild(state, call, call.intQuery("childobjectid", 0));
    }

    private static JsonObject requireNemPladsChild(State state, Call call, int id) {
        for (JsonObject c : state.nemPladsChildren) {
            if (Json.integer(c, "Id") != id) continue;
            if (!Json.containsInt(c, "ParentIds", call.user.Id)) throw new Reply.Failure(403, "not your child");
            return c;
        }
        throw new Reply.Failure(404, "no self-service child " + id);
    }

    private static JsonObject institution(State state, int id) {
        for (JsonObject i : state.nemPladsInstitutions) if (Json.integer(i, "ObjectId") == id) return i;
        throw new Reply.Failure(404, "no institution " + id);
    }

    /** The child's enrollment at ?institutionobjectid in the status, or null. */
    private static JsonObject enrollment(State state, Call call, String status) {
        int child = ownChild(state, call);
        int institution = call.intQuery("institutionobjectid", 0);
        for (JsonObject e : state.nemPladsEnrollments) {
            if (Json.integer(e, "ChildObjectId") == child && Json.integer(e, "InstitutionObjectId") == institution
                    && status.equals(Json.string(e, "Status"))) return e;
        }
        return null;
    }

    /** The app sends days as yyyy-MM-dd. */
    private static LocalDateTime day(String text) {
        try {
            return LocalDate.parse(text).atStartOfDay();
        } catch (RuntimeException e) {
            throw new Reply.Failure(400, "not a day: " + text);
        }
    }

    private static JsonObject answer(boolean yes, String description) {
        JsonObject a = new JsonObject();
        a.addProperty("AnswerType", yes ? "Yes" : "No");
        a.addProperty("Description", yes ? description : null);
        a.addProperty("ErrorMessage", yes ? null : description);
        return a;
    }
}
