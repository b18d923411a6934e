package backend;

import com.google.gson.JsonObject;

/**
 * Plain stand-in for the outside translation service behind POST /TranslateWithAutodetection:
 * no language detection, no real translation. It looks each word of Text up in
 * the seed's small word table for LanguageCode (seed key translations: {code: {word: word}},
 * words in lower case) and keeps words it does not know.
 */
final class TranslationApi {

    private TranslationApi() {}

    static void register(Routes routes, State state) {
        // translate TranslationRequest {Text, LanguageCode} -> TranslationResponse {Translation}
        routes.add(Routes.A, "POST", "/TranslateWithAutodetection", call -> {
            JsonObject body = call.jsonObject();
            String text = Json.string(body, "Text");
            String code = Json.string(body, "LanguageCode");
            if (text == null || code == null) throw new Reply.Failure(400, "Text and LanguageCode are required");
            if (!state.translations.has(code)) throw new Reply.Failure(400, "no words for language " + code);
            JsonObject words = state.translations.getAsJsonObject(code);
            StringBuilder out = new StringBuilder();
            for (String token : text.split("((?<=\\p{L})(?=\\P{L}))|((?<=\\P{L})(?=\\p{L}))")) {
                String word = Json.string(words, token.toLowerCase());
                out.append(word == null ? token
                        : Character.isUpperCase(token.charAt(0)) ? Character.toUpperCase(word.charAt(0)) + word.substring(1) : word);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Translation", out.toString());
            return Reply.json(answer);
        });
    }
}
