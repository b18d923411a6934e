package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** One request as a handler sees it: path variables, query, JSON body and the session's user. */
public final class Call {

    public final String host;
    public final String method;
    public final String path;
    public final Map<String, List<String>> query;
    public final String body;
    /** The body as sent, for binary uploads (images, multipart). */
    public final byte[] bytes;
    final Map<String, String> params;
    /** The user of the session token; null on open routes. */
    public final State.User user;

    Call(String host, String method, String path, Map<String, List<String>> query, String body, byte[] bytes,
         Map<String, String> params, State.User user) {
        this.host = host;
        this.method = method;
        this.path = path;
        this.query = query;
        this.body = body;
        this.bytes = bytes;
        this.params = params;
        this.user = user;
    }

    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            throw new Reply.Failure(400, "not a number: " + params.get(name));
        }
    }

    /** First value of a query parameter (names ignore case), or null. */
    public String query(String name) {
        List<String> all = queryAll(name);
        return all.isEmpty() ? null : all.get(0);
    }

    public List<String> queryAll(String name) {
        for (Map.Entry<String, List<String>> e : query.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return Collections.emptyList();
    }

    public int intQuery(String name, int fallback) {
        String v = query(name);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Reply.Failure(400, "not a number: " + name + "=" + v);
        }
    }

    public boolean boolQuery(String name) {
        return Boolean.parseBoolean(query(name));
    }

    /** The body as JSON (JsonNull when empty); 400 when it is not JSON. */
    public JsonElement json() {
        if (body == null || body.isBlank()) return JsonNull.INSTANCE;
        try {
            return JsonParser.parseString(body);
        } catch (RuntimeException e) {
            throw new Reply.Failure(400, "body is not JSON");
        }
    }

    /** The body as a JSON object; 400 when it is something else. */
    public JsonObject jsonObject() {
        JsonElement json = json();
        if (!json.isJsonObject()) throw new Reply.Failure(400, "body is not a JSON object");
        return json.getAsJsonObject();
    }
}
