package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Attendance, pickup and check-in: a child's attendance days by week, the form
 * a day action opens and what it saves, cancelling a day, the rolling pick-up plan's weeks (created,
 * changed, reordered, deleted), checking in and out, the institution's
 * opening hours, and a
 * child's check-in times with its contract, the overtime summed over the asked period.
 */
final class AttendanceApi {

    private AttendanceApi() {}

    static void register(Routes routes, State state) {
        // getAttendanceOverviewWeeks ?limit&skip -> AttendanceOverviewWeek[] {WeekNumber, WeekName, AttendanceDays}
        routes.add(Routes.D, "GET", "/users/{c}/schedule/attendanceWeeks/{i}", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            if (call.intParam("i") != child.InstitutionId) throw new Reply.Failure(400, "not the child's institution");
            List<JsonObject> days = new ArrayList<>();
            for (JsonObject d : state.attendanceDays) {
                if (Json.integer(d, "UserId") == child.Id) days.add(d);
            }
            days.sort(Comparator.comparing(d -> Json.string(d, "Date")));
            JsonArray weeks = new JsonArray();
            JsonObject week = null;
            for (JsonObject d : days) {
                int number = Json.date(Json.string(d, "Date")).get(WeekFields.ISO.weekOfWeekBasedYear());
                if (week == null || Json.integer(week, "WeekNumber") != number) {
                    week = new JsonObject();
                    week.addProperty("WeekNumber", number);
                    week.add("AttendanceDays", new JsonArray());
                    weeks.add(week);
                }
                week.getAsJsonArray("AttendanceDays").add(d);
            }
            int skip = call.intQuery("skip", 0);
            int limit = call.intQuery("limit", weeks.size());
            JsonArray page = new JsonArray();
            for (int n = skip; n < weeks.size() && n < skip + limit; n++) page.add(weeks.get(n));
            return Reply.json(page);
        });

        // GenericFormFragment on ATTENDANCE_CREATE_OVERRIDE ?institutionId&date(UTC)&actionType -> GenericForm
        routes.add(Routes.D, "GET", "/users/{c}/schedule/attendanceForm", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonObject day = day(state, child.Id, call.query("date"));
            JsonObject template = state.attendanceForms.getAsJsonObject(call.query("actionType"));
            if (template == null) throw new Reply.Failure(404, "no form for " + call.query("actionType"));
            JsonObject form = template.deepCopy();
            JsonArray sections = form.getAsJsonArray("AdditionalMultiPartSections");
            section(sections, "ChildId", String.valueOf(child.Id));
            section(sections, "Date", Json.string(day, "Date"));
            section(sections, "ActionType", call.query("actionType"));
            return Reply.json(form);
        });

        // the form's submit (multipart): the day gets the pick-up person and can be cancelled
        routes.add(Routes.D, "POST", "/users/schedule/saveAttendanceForm", call -> {
            Map<String, String> parts = parts(call.body);
            State.Child child = state.requireOwnChild(call, Integer.parseInt(parts.getOrDefault("ChildId", "0")));
            String person = parts.get("PickupPerson");
            if (person == null || person.isEmpty()) throw new Reply.Failure(400, "PickupPerson is required");
            JsonObject day = null;
            for (JsonObject d : state.attendanceDays) {
                if (Json.integer(d, "UserId") == child.Id && Json.string(d, "Date").equals(parts.get("Date"))) day = d;
            }
            if (day == null) throw new Reply.Failure(404, "no attendance day " + parts.get("Date"));
            day.addProperty("LokaliseKey", "attendance_day_picked_up_by");
            JsonArray replacements = new JsonArray();
            replacements.add(person);
            day.add("Replacements", replacements);
            setCancellable(day, true);
            return Reply.ok();
        });

        // cancelAttendance {date(UTC), childId, action}: the day's registration is removed
        routes.add(Routes.D, "POST", "/users/schedule/cancelAttendance", call -> {
            JsonObject body = call.jsonObject();
            State.Child child = state.requireOwnChild(call, Integer.parseInt(Json.string(body, "childId")));
            JsonObject day = day(state, child.Id, Json.string(body, "date"));
            day.addProperty("LokaliseKey", "attendance_day_no_registration");
            day.add("Replacements", new JsonArray());
            setCancellable(day, false);
            return Reply.json(new JsonObject());
        });

        // getExpandedSchedule(child, institution) -> Schedule (AttendanceManager's cache for the rolling plan)
        routes.add(Routes.A, "GET", "/users/{c}/schedule/expandedschedule/{i}", call -> Reply.json(schedule(state, call)));

        // getPickupPersons(child, institution) -> PickupOptionsContainer
        routes.add(Routes.A, "GET", "/users/{c}/schedule/pickuppersons/{i}", call -> {
            JsonObject schedule = schedule(state, call);
            JsonObject options = new JsonObject();
            for (String key : new String[] {"PickupPersonList", "BusList", "AfternoonActivities"}) options.add(key, schedule.get(key));
            return Reply.json(options);
        });

        // putWeekOrder {Order: [week ids]}: the weeks' SortOrder follows the list
        routes.add(Routes.A, "PUT", "/users/{c}/schedule/weeks/order", call -> {
            JsonArray weeks = weeks(schedule(state, call));
            JsonArray order = call.jsonObject().getAsJsonArray("Order");
            for (int n = 0; n < order.size(); n++) week(weeks, order.get(n).getAsInt()).addProperty("SortOrder", n);
            return Reply.json(new JsonObject());
        });

        // postWeekPickupPlan PostPickupWeek {Title, Days} -> PostPickupWeek: a new week at the end of the cycle
        routes.add(Routes.A, "POST", "/users/{c}/schedule/weeks", call -> {
            JsonArray weeks = weeks(schedule(state, call));
            JsonObject body = call.jsonObject();
            int id = 510;
            int order = -1;
            for (JsonElement w : weeks) {
                id = Math.max(id, Json.integer(w.getAsJsonObject(), "Id"));
                order = Math.max(order, Json.integer(w.getAsJsonObject(), "SortOrder"));
            }
            JsonObject week = new JsonObject();
            week.addProperty("Id", id + 1);
            week.addProperty("SortOrder", order + 1);
            week.addProperty("OldSortOrder", order + 1);
            week.addProperty("Title", Json.string(body, "Title"));
            week.add("Days", days(body));
            weeks.add(week);
            return Reply.json(week);
        });

        // putRollingWeek PostPickupWeek: the week's title and days
        routes.add(Routes.A, "PUT", "/users/{c}/schedule/weeks/{id}", call -> {
            JsonObject week = week(weeks(schedule(state, call)), call.intParam("id"));
            JsonObject body = call.jsonObject();
            week.addProperty("Title", Json.string(body, "Title"));
            week.add("Days", days(body));
            return Reply.json(new JsonObject());
        });

        // deleteRollingWeek (the rolling list's swipe)
        routes.add(Routes.A, "DELETE", "/users/{c}/schedule/weeks/{id}", call -> {
            JsonArray weeks = weeks(schedule(state, call));
            weeks.remove(week(weeks, call.intParam("id")));
            return Reply.ok();
        });

        // postCheckIn / postCheckOut ?institutionid (from the feed's check-in item): the child's status changes
        for (String way : new String[] {"checkin", "checkout"}) {
            routes.add(Routes.A, "POST", "/users/{c}/nemtjekind/" + way, call -> {
                State.Child child = state.requireOwnChild(call, call.intParam("c"));
                if (call.intQuery("institutionid", 0) != child.InstitutionId) throw new Reply.Failure(400, "not the child's institution");
                child.State = way.equals("checkin") ? "CheckedIn" : "CheckedOut";
                return Reply.ok();
            });
        }

        // getOpeningHours -> InstitutionOpeningHours
        routes.add(Routes.A, "GET", "/institutions/{i}/openinghours", call -> {
            String id = call.param("i");
            if (!state.openingHours.has(id)) throw new Reply.Failure(404, "no opening hours for " + id);
            return Reply.json(state.openingHours.get(id));
        });

        // getInvoice ?institutionId&startDate&endDate&includeWeekend -> CheckInContractOverviewTimeItem
        routes.add(Routes.A, "GET", "/users/{c}/nemtjekind/GetCheckInTimes", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            if (call.intQuery("institutionId", 0) != child.InstitutionId) throw new Reply.Failure(400, "not the child's institution");
            LocalDate start = LocalDate.parse(call.query("startDate"));
            LocalDate end = LocalDate.parse(call.query("endDate"));
            boolean weekend = call.boolQuery("includeWeekend");
            JsonObject contract = null;
            for (JsonObject c : state.contracts) {
                if (Json.integer(c, "UserId") == child.Id) contract = c;
            }
            if (contract == null) return Reply.ok();
            JsonArray times = new JsonArray();
            int overtime = 0;
            for (JsonObject t : state.checkInTimes) {
                LocalDateTime at = Json.date(Json.string(t, "CheckInDate"));
                if (Json.integer(t, "UserId") != child.Id || at == null) continue;
                LocalDate day = at.toLocalDate();
                if (day.isBefore(start) || day.isAfter(end)) continue;
                if (!weekend && (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY)) continue;
                times.add(t);
                overtime += Json.integer(t, "OvertimeHours");
            }
            JsonObject item = new JsonObject();
            item.addProperty("TotalOvertimeHours", overtime);
            item.add("CheckInTimes", times);
            item.addProperty("Product", Json.string(contract, "Product"));
            return Reply.json(item);
        });
    }

    private static JsonObject schedule(State state, Call call) {
        State.Child child = state.requireOwnChild(call, call.intParam("c"));
        for (JsonObject s : state.schedules) {
            if (Json.integer(s, "UserId") == child.Id) return s;
        }
        throw new Reply.Failure(404, "no schedule for " + child.Id);
    }

    private static JsonArray weeks(JsonObject schedule) {
        return schedule.getAsJsonObject("RecurringAttendance").getAsJsonArray("Weeks");
    }

    /** The posted week's days, their DayOfWeek (sent as a digit, 0 = Sunday) kept as the name the app reads back. */
    private static JsonArray days(JsonObject body) {
        JsonArray days = body.has("Days") ? body.getAsJsonArray("Days") : new JsonArray();
        for (JsonElement d : days) {
            int day = Integer.parseInt(Json.string(d.getAsJsonObject(), "DayOfWeek"));
            d.getAsJsonObject().addProperty("DayOfWeek", DayOfWeek.of(day == 0 ? 7 : day).getDisplayName(TextStyle.FULL, Locale.ENGLISH));
        }
        return days;
    }

    private static JsonObject week(JsonArray weeks, int id) {
        for (JsonElement w : weeks) {
            if (Json.integer(w.getAsJsonObject(), "Id") == id) return w.getAsJsonObject();
        }
        throw new Reply.Failure(404, "no week " + id);
    }

    /** The child's day at a date the app sends in UTC (DateUtil.datePickerDateString(..., true)). */
    private static JsonObject day(State state, int childId, String utc) {
        LocalDate date = Json.date(utc).atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault()).toLocalDate();
        for (JsonObject d : state.attendanceDays) {
            if (Json.integer(d, "UserId") == childId && Json.date(Json.string(d, "Date")).toLocalDate().equals(date)) return d;
        }
        throw new Reply.Failure(404, "no attendance day " + utc);
    }

    /** A registered day offers cancelling its override; a cleared one only creating it. */
    private static void setCancellable(JsonObject day, boolean cancellable) {
        JsonArray actions = new JsonArray();
        for (JsonElement a : day.getAsJsonArray("ActionType")) {
            if (!"DeleteOverride".equals(Json.string(a.getAsJsonObject(), "Action"))) actions.add(a);
        }
        if (cancellable) {
            JsonObject cancel = actions.get(0).getAsJsonObject().deepCopy();
            cancel.addProperty("Action", "DeleteOverride");
            cancel.addProperty("LokaliseKey", "attendance_action_delete_override");
            actions.add(cancel);
        }
        day.add("ActionType", actions);
    }

    private static void section(JsonArray sections, String key, String value) {
        JsonObject s = new JsonObject();
        s.addProperty("Key", key);
        s.addProperty("Value", value);
        s.addProperty("MimeType", "text/plain");
        sections.add(s);
    }

    /** The text parts of a multipart body, by name. */
    private static Map<String, String> parts(String body) {
        Map<String, String> parts = new HashMap<>();
        Matcher m = Pattern.compile("name=\"([^\"]+)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
        while (m.find()) parts.put(m.group(1), m.group(2));
        return parts;
    }
}
