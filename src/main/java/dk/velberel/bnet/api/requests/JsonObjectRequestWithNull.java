/*
 * A Volley JSON-object request whose body may be null, sent with the standard headers at high
 * priority. Its parser also accepts an empty reply and a bare quoted value from the challenge
 * endpoint. It decodes the bytes with the charset from the reply headers, falling back to
 * PROTOCOL_CHARSET, turns the challenge reply into an object, returns a null result for an empty
 * body, and otherwise parses the text as a JSONObject. Encoding and JSON errors become a
 * ParseError.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import dk.velberel.bnet.models.login.ActivationType;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequestWithNull extends JsonRequest<JSONObject> {

    public JsonObjectRequestWithNull(int method, String url, JSONObject jsonObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        // A null object sends no body string at all.
        super(method, url, (jsonObject == null ? null : jsonObject.toString()), listener, errorListener);
    }

    public JsonObjectRequestWithNull(String url, JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body makes the request a GET; a body makes it a POST.
        this(requestBody == null ? Method.GET : Method.POST, url, requestBody, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        RequestUtils.addStandartHeaders(headers);
        return headers;
    }

	@Override
	public Priority getPriority() {
		return Priority.HIGH;
	}

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                String url = getUrl();
                // The challenge endpoint answers with a bare quoted enum name; wrap it in a JSON object
                if (jsonString.endsWith("\"") && url.contains("challengev2")) {
                    // Strips every quote and every Unicode control character, so a reply like
                    // "\"Name\"" plus a trailing newline becomes Name. A name that matches no
                    // TwoFactorType constant makes valueOf throw IllegalArgumentException, which
                    // neither catch clause below handles.
                    jsonString = jsonString.replace("\"", "");
                    jsonString = jsonString.replaceAll("\\p{C}", "");

                    JSONObject jsonOutput = new JSONObject();
                    ActivationType.TwoFactorType factortype = ActivationType.TwoFactorType.valueOf(jsonString);
                    // The result is an object with one key, ActivationType, whose value is written
                    // from the enum's string form.
                    jsonOutput.put("ActivationType", factortype);
                    jsonString = jsonOutput.toString();

                }


				// An empty body gives a success with a null result, before new JSONObject is
				// reached, since that would fail on empty text.
				if (jsonString == null || jsonString.length() == 0) {
					return Response.success(null,
						HttpHeaderParser.parseCacheHeaders(response));
				   }


                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
    }
}
