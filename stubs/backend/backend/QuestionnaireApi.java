package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Permission questionnaires: the yes/no questions staff put to the parents of the
 * children in RecipientUserIds (seed "questionnaires"), their attachments' files, and the parents' answers per child.
 */
final class QuestionnaireApi {

    private QuestionnaireApi() {}

    static void register(Routes routes, State state) {
        // getQuestionnaire (per child) -> Questionnaire[] {Id, Title, Question, ContentHtml, UserComment, Answer {Answer, Comment} or null}
        routes.add(Routes.A, "GET", "/users/{c}/questionnaries", call -> {
            State.Child child = state.requireOwnChild(call, call.intParam("c"));
            JsonArray list = new JsonArray();
            for (JsonObject q : state.questionnaires) {
                if (!Json.containsInt(q, "RecipientUserIds", child.Id)) continue;
                JsonObject item = q.deepCopy();
                item.remove("RecipientUserIds");
                item.add("Answer", answer(state, Json.integer(q, "Id"), child.Id));
                list.add(item);
            }
            return Reply.json(list);
        });

        // putQuestionaireAnswer: the path's id is the questionnaire's; body {ChildId, Answer (yes/no), text}
        routes.add(Routes.A, "PUT", "/users/{id}/questionnaries", call -> {
            int id = call.intParam("id");
            JsonObject body = call.jsonObject();
            State.Child child = state.requireOwnChild(call, Json.integer(body, "ChildId"));
            JsonObject questionnaire = null;
            for (JsonObject q : state.questionnaires) {
                if (Json.integer(q, "Id") == id && Json.containsInt(q, "RecipientUserIds", child.Id)) questionnaire = q;
            }
            if (questionnaire == null) throw new Reply.Failure(404, "no questionnaire " + id + " for child " + child.Id);
            JsonObject answer = answer(state, id, child.Id);
            if (answer == null) {
                answer = new JsonObject();
                answer.addProperty("QuestionnaireId", id);
                answer.addProperty("ChildId", child.Id);
                state.questionnaireAnswers.add(answer);
            }
            answer.addProperty("Answer", Json.bool(body, "Answer") ? 1 : 0);
            answer.addProperty("Comment", Json.string(body, "text"));
            answer.addProperty("ByUserId", call.user.Id);
            return Reply.ok();
        });

        // QuestionaireActivity's download: attachment/{Id} of a questionnaire put to one of the user's children -> the file
        routes.add(Routes.A, "GET", "/attachment/{id}", call -> {
            for (JsonObject q : state.questionnaires) {
                if (!q.has("Attachments") || call.user.ChildIds.stream().noneMatch(c -> Json.containsInt(q, "RecipientUserIds", c))) continue;
                for (JsonElement a : q.getAsJsonArray("Attachments")) {
                    if (Json.integer(a.getAsJsonObject(), "Id") == call.intParam("id")) return Reply.text(Json.string(a.getAsJsonObject(), "Content"));
                }
            }
            throw new Reply.Failure(404, "no attachment " + call.param("id"));
        });
    }

    private static JsonObject answer(State state, int questionnaireId, int childId) {
        for (JsonObject a : state.questionnaireAnswers) {
            if (Json.integer(a, "QuestionnaireId") == questionnaireId && Json.integer(a, "ChildId") == childId) return a;
        }
        return null;
    }
}
