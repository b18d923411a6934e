/*
 * Sends an optional JSON array body and parses the answer into a JSONArray. The standard headers
 * are built fresh on every call of getHeaders. An empty answer becomes a null result, and text
 * that is not a JSON array becomes a ParseError.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON array request that allows an empty answer, yielding a null result instead of a parse error.
 */
public class JsonArrayRequestWithNull extends JsonRequest<JSONArray> {

    public JsonArrayRequestWithNull(int method, String url, JSONArray jsonArray, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The body is the array's JSON text; a null array gives JsonRequest a null body.
        super(method, url, (jsonArray == null ? null : jsonArray.toString()), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        RequestUtils.addStandartHeaders(headers);
        return headers;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // PROTOCOL_CHARSET is JsonRequest's default, used when the answer names no charset.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            // Only a zero-length answer counts as empty; whitespace or the text null still goes to
            // JSONArray and fails as a ParseError.
            if (jsonString.length() == 0) {
                return Response.success(null,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            // Any text that is not a JSON array, such as an object, throws JSONException here.
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
