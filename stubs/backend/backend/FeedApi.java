package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The feed: items staff published to a parent's children, newest first, and each
 * child's check-in status. Overview items (the day's health notes) come only with initfeed and
 * includehealth=true, ahead of the first page; the pages hold the other items. The stickies ahead of
 * them come from staff (seed "stickies") and from the state (surveys, holiday periods, unread chats). Bulletins are
 * feed-shaped items in a list of their own. Item attachments are served on their own host.
 */
final class FeedApi {

    /** DetailsFragment's BASE_DOWNLOAD_URL host. */
    private static final String ATTACHMENTS = "api.attachments.example";

    private FeedApi() {}

    static void register(Routes routes, State state) {
        // getInitFeedItems ?take[&limittouser][&includehealth&includeSurveys&includeContactBookStickies] -> InitFeedItem
        routes.add(Routes.A, "GET", "/users/{id}/initfeed", call -> {
            state.requireSelf(call, call.intParam("id"));
            int limitTo = limitTo(state, call);
            List<JsonObject> items = new ArrayList<>();
            if (call.boolQuery("includehealth")) items.addAll(overviewToday(state, call.user, limitTo));
            items.addAll(page(state, call.user, limitTo, 0, call.intQuery("take", 10)));

            JsonObject init = new JsonObject();
            init.add("FeedItems", toArray(items));
            // NotificationItems (playdates) come from the area that owns that content
            init.add("StickyItems", stickies(state, call, limitTo));
            init.add("NotificationItems", new JsonArray());
            init.addProperty("UnreadMailCount", state.unreadMailCount(call.user));
            init.add("FutureRegistrations", futureRegistrations(state, call.user, limitTo));
            return Reply.json(init);
        });

        // getFeedItems ?skip&take[&limittouser] -> IFeedItem[]
        routes.add(Routes.A, "GET", "/users/{id}/feed", call -> {
            state.requireSelf(call, call.intParam("id"));
            int limitTo = limitTo(state, call);
            return Reply.json(toArray(page(state, call.user, limitTo, call.intQuery("skip", 0), call.intQuery("take", 10))));
        });

        // getBulletinItems ?skip&take[&limitToUser] -> IFeedItem[] (bulletins: feed items in their own list)
        routes.add(Routes.A, "GET", "/users/{id}/bulletin", call -> {
            state.requireSelf(call, call.intParam("id"));
            int limitTo = call.intQuery("limitToUser", 0);
            if (limitTo != 0 && limitTo != call.user.Id) state.requireOwnChild(call, limitTo);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject item : state.bulletins) {
                if (visible(item, call.user, limitTo)) list.add(item);
            }
            return Reply.json(toArray(newestFirst(list, call.intQuery("skip", 0), call.intQuery("take", 10))));
        });

        // DetailsFragment's download of an attachment of an item published to the caller's family
        routes.add(ATTACHMENTS, "GET", "/attachment/{id}", call -> {
            int id = call.intParam("id");
            for (JsonObject item : state.feed) {
                if (!visible(item, call.user, 0) || !item.has("Attachments")) continue;
                for (JsonElement a : item.getAsJsonArray("Attachments")) {
                    if (Json.integer(a.getAsJsonObject(), "Id") == id && state.attachmentFiles.has(String.valueOf(id))) {
                        return Reply.body(200, state.attachmentFiles.get(String.valueOf(id)).getAsString());
                    }
                }
            }
            throw new Reply.Failure(404, "no attachment " + id);
        });

        // getStatus -> Status {Status}
        routes.add(Routes.A, "GET", "/users/{id}/status", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("id"));
            JsonObject status = new JsonObject();
            status.addProperty("Status", child.State);
            return Reply.json(status);
        });
    }

    /** The limittouser child, or 0 for all the parent's children. */
    private static int limitTo(State state, Call call) {
        int limitTo = call.intQuery("limittouser", 0);
        if (limitTo != 0 && limitTo != call.user.Id) state.requireOwnChild(call, limitTo);
        return limitTo;
    }

    /** Whether an item was published to the user (or one of the children), or to limitTo only. */
    private static boolean visible(JsonObject item, State.User user, int limitTo) {
        if (limitTo != 0) return Json.containsInt(item, "RecipientUserIds", limitTo);
        if (Json.containsInt(item, "RecipientUserIds", user.Id)) return true;
        for (int childId : user.ChildIds) {
            if (Json.containsInt(item, "RecipientUserIds", childId)) return true;
        }
        return false;
    }

    private static boolean isOverview(JsonObject item) {
        return "Overview".equals(Json.string(item, "Type"));
    }

    private static List<JsonObject> page(State state, State.User user, int limitTo, int skip, int take) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : state.feed) {
            if (!isOverview(item) && visible(item, user, limitTo)) list.add(item);
        }
        return newestFirst(list, skip, take);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list, int skip, int take) {
        list.sort(Comparator.comparing((JsonObject i) -> Json.date(Json.string(i, "PublishDate")),
                Comparator.nullsLast(Comparator.<LocalDateTime>naturalOrder())).reversed());
        int from = Math.min(Math.max(skip, 0), list.size());
        int to = Math.min(from + Math.max(take, 0), list.size());
        return list.subList(from, to);
    }

    private static List<JsonObject> overviewToday(State state, State.User user, int limitTo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : state.feed) {
            LocalDateTime published = Json.date(Json.string(item, "PublishDate"));
            if (isOverview(item) && visible(item, user, limitTo)
                    && published != null && published.toLocalDate().equals(LocalDate.now())) list.add(item);
        }
        return list;
    }

    /** FutureRegistrations per child: illness or day off not yet over, daily messages from today on. */
    private static JsonArray futureRegistrations(State state, State.User user, int limitTo) {
        LocalDateTime today = LocalDate.now().atStartOfDay();
        JsonArray array = new JsonArray();
        for (State.Child child : state.childrenOf(user)) {
            if (limitTo != 0 && limitTo != user.Id && child.Id != limitTo) continue;
            boolean illness = false;
            boolean dayOff = false;
            boolean messages = false;
            for (JsonObject a : state.absences) {
                LocalDateTime last = Json.date(Json.string(a, "LastAbsentDay"));
                if (Json.integer(a, "UserId") != child.Id || last == null || last.isBefore(today)) continue;
                if ("Illness".equals(Json.string(a, "Type"))) illness = true;
                if ("DayOff".equals(Json.string(a, "Type"))) dayOff = true;
            }
            for (JsonObject m : state.dailyMessages) {
                LocalDateTime date = Json.date(Json.string(m, "Date"));
                if (Json.integer(m, "UserId") == child.Id && date != null && !date.isBefore(today)) messages = true;
            }
            JsonObject fr = new JsonObject();
            fr.addProperty("UserId", child.Id);
            fr.addProperty("HasFutureIllness", illness);
            fr.addProperty("HasFutureDayOff", dayOff);
            fr.addProperty("HasFutureDailyMessages", messages);
            array.add(fr);
        }
        return array;
    }

    /**
     * The stickies of the parent's children (or limitTo's): unanswered surveys (SurveyApi), those staff set
     * (seed "stickies"; a parent survey until it is saved), holiday periods not yet answered, and chats
     * with unread messages when the app asks for contact book stickies.
     */
    private static JsonArray stickies(State state, Call call, int limitTo) {
        JsonArray array = call.boolQuery("includeSurveys") ? SurveyApi.stickies(state, call.user, limitTo) : new JsonArray();
        for (State.Child child : state.childrenOf(call.user)) {
            if (limitTo != 0 && limitTo != call.user.Id && child.Id != limitTo) continue;
            for (JsonObject sticky : state.stickies) {
                if (Json.integer(sticky, "ChildId") == child.Id && !saved(state, sticky)) array.add(sticky);
            }
            for (JsonObject period : state.holidayPeriods) {
                if (Json.integer(period, "UserId") != child.Id || Json.bool(period, "IsComplete")) continue;
                JsonObject sticky = new JsonObject();
                sticky.addProperty("StickyType", "CareRequirementRsvp");
                sticky.addProperty("ChildId", child.Id);
                sticky.add("HolidayPeriod", period);
                array.add(sticky);
            }
            for (JsonObject chat : state.contactBookChats) {
                JsonArray posts = chat.getAsJsonArray("Posts");
                if (!call.boolQuery("includeContactBookStickies") || Json.integer(chat, "ChildId") != child.Id
                        || Json.integer(chat, "UnreadCount") == 0 || posts.size() == 0) continue;
                JsonObject sticky = new JsonObject();
                sticky.addProperty("StickyType", "ContactBook");
                sticky.addProperty("ChildId", child.Id);
                sticky.addProperty("ChatId", Json.string(chat, "ChatId"));
                sticky.addProperty("DateOfLatestMessage", Json.string(posts.get(posts.size() - 1).getAsJsonObject(), "PublishDate"));
                array.add(sticky);
            }
        }
        return array;
    }

    /** Whether a ParentSurvey sticky's survey was saved for its child (its form entry then has a state). */
    private static boolean saved(State state, JsonObject sticky) {
        if (!"ParentSurvey".equals(Json.string(sticky, "StickyType"))) return false;
        for (JsonObject e : state.formEntries) {
            if ("parentSurvey".equals(Json.string(e, "Kind")) && Json.integer(e, "ChildId") == Json.integer(sticky, "ChildId")
                    && String.valueOf(Json.integer(sticky, "ParentSurveyId")).equals(Json.string(e, "Id")) && e.has("MetaData")) return true;
        }
        return false;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return array;
    }
}
