package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Surveys: the surveys staff sent to a parent's children (seed "surveys"), the
 * Survey sticky of the feed while a child's survey is unanswered, and the answers the app posts.
 */
final class SurveyApi {

    private SurveyApi() {}

    static void register(Routes routes, State state) {
        // getSurvey -> Survey {Id, Title, Description, AnswersAreAnonymous, AnswerGroupingType, Questions}
        routes.add(Routes.A, "GET", "/survey/{id}/surveyitem", call -> Reply.json(ownSurvey(state, call, call.intParam("id"))));

        // postSurveyUserAnswerModels [SurveyUserAnswerModel {AnswerId, Comment, ByUserId, ForUserId}] (no answer body)
        routes.add(Routes.A, "POST", "/survey/useranswers", call -> {
            JsonElement body = call.json();
            if (!body.isJsonArray() || body.getAsJsonArray().isEmpty()) throw new Reply.Failure(400, "no answers");
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject answer = e.getAsJsonObject();
                state.requireSelf(call, Json.integer(answer, "ByUserId"));
                state.requireOwnChild(call, Json.integer(answer, "ForUserId"));
                if (surveyOfAnswer(state, Json.integer(answer, "AnswerId")) == null) throw new Reply.Failure(400, "unknown answer");
            }
            for (JsonElement e : body.getAsJsonArray()) state.surveyAnswers.add(e.getAsJsonObject());
            return Reply.ok();
        });
    }

    /** StickySurvey items {StickyType, Id, ChildId, Title, DateTo, RecipientUserIds}: one per child without answers yet. */
    static JsonArray stickies(State state, State.User user, int limitTo) {
        JsonArray array = new JsonArray();
        for (JsonObject survey : state.surveys) {
            for (State.Child child : state.childrenOf(user)) {
                if (limitTo != 0 && limitTo != user.Id && child.Id != limitTo) continue;
                if (!Json.containsInt(survey, "RecipientUserIds", child.Id) || answered(state, survey, user, child)) continue;
                JsonObject sticky = new JsonObject();
                sticky.addProperty("StickyType", "Survey");
                sticky.addProperty("Id", String.valueOf(Json.integer(survey, "Id")));
                sticky.addProperty("ChildId", child.Id);
                sticky.addProperty("Title", Json.string(survey, "Title"));
                sticky.addProperty("DateTo", Json.string(survey, "DateTo"));
                sticky.add("RecipientUserIds", survey.get("RecipientUserIds"));
                array.add(sticky);
            }
        }
        return array;
    }

    private static boolean answered(State state, JsonObject survey, State.User user, State.Child child) {
        for (JsonObject a : state.surveyAnswers) {
            if (Json.integer(a, "ByUserId") == user.Id && Json.integer(a, "ForUserId") == child.Id
                    && surveyOfAnswer(state, Json.integer(a, "AnswerId")) == survey) return true;
        }
        return false;
    }

    private static JsonObject surveyOfAnswer(State state, int answerId) {
        for (JsonObject survey : state.surveys) {
            for (JsonElement q : survey.getAsJsonArray("Questions")) {
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("Answers")) {
                    if (Json.integer(a.getAsJsonObject(), "Id") == answerId) return survey;
                }
            }
        }
        return null;
    }

    /** A survey sent to one of the caller's children: 404 otherwise. */
    private static JsonObject ownSurvey(State state, Call call, int id) {
        for (JsonObject survey : state.surveys) {
            if (Json.integer(survey, "Id") != id) continue;
            for (int childId : call.user.ChildIds) {
                if (Json.containsInt(survey, "RecipientUserIds", childId)) return survey;
            }
        }
        throw new Reply.Failure(404, "no survey " + id);
    }
}
