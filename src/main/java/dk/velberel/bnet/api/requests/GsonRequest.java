/*
 * Runs a Volley request whose answer is decoded into clazz and handed to the listener.
 * parseNetworkResponse turns the bytes into text in the answer's charset; parse then handles empty
 * and plain-text answers before using the one lazily built Gson. An encoding or JSON syntax
 * failure becomes a ParseError for the error listener. Headers given to the constructor are
 * copied, and the standard headers are added each time Volley asks for them.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;

import dk.velberel.bnet.feed.StickyTypeAdapter;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that parses the answer with the shared Gson into the given class. An empty
 * answer gives "" for String, an empty array for array types and null otherwise.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Built on first use and shared by all requests; access goes through the synchronized getGson.
     */
    private static Gson gson;

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        // Copies the caller's map, so adding the standard headers later leaves it unchanged; null
        // gives an empty map.
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        this.listener = listener;
    }

    /**
     * The app's Gson: dates as yyyy-MM-dd'T'HH:mm:ss, stickies parsed to their concrete type.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .registerTypeAdapter(StickyFeedItem.class, new StickyTypeAdapter())
                    .create();
        }
        return gson;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The standard headers are added to the stored copy each time Volley asks, alongside the
        // caller's headers.
        RequestUtils.addStandartHeaders(headers);
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // A null body is read as empty, which parse maps to its empty value; the charset comes
            // from Content-Type and defaults to utf-8.
            String json = new String(response.data == null ? new byte[0] : response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(parse(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            ParseError error = new ParseError(response);
            // Keeps the original exception as the cause, so the error shows why parsing failed.
            error.initCause(e);
            return Response.error(error);
        }
    }

    @SuppressWarnings("unchecked")
    private T parse(String json) {
        // Whitespace-only counts as empty. String gives "", JsonArray an empty JsonArray, any
        // array class a zero-length array of its component type (Foo[] gives a Foo[0]), and every
        // other class null.
        if (json.trim().isEmpty()) {
            if (clazz == String.class)
                return (T) "";
            if (clazz == JsonArray.class)
                return (T) new JsonArray();
            if (clazz.isArray())
                return (T) Array.newInstance(clazz.getComponentType(), 0);
            return null;
        }
        // A plain-text answer (not a JSON string) is handed over as it is.
        if (clazz == String.class && !json.trim().startsWith("\""))
            return (T) json;
        // A quoted answer for String is unquoted here by Gson, so "\"ok\"" gives ok.
        return getGson().fromJson(json, clazz);
    }
}
