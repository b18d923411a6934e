/*
 * A Volley request that does not parse its reply. It hands the status code, the reply headers and
 * the body as text to the listener, which interprets them. The headers are built once in the
 * constructor, so the metadata reflects the token at construction, not at send time.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class SessionTokenRequest extends Request<SessionTokenRequest.SessionTokenObject> {
    private final Response.Listener<SessionTokenObject> listener;
    private Map<String, String> headers;
    public SessionTokenRequest(String url, Response.ErrorListener errorListener, Response.Listener<SessionTokenObject> listener) {
        super(url, errorListener);
        // Runs before any send, so headers is already set when getHeaders is called.
        addStandartHeaders();
        this.listener = listener;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }


    private void addStandartHeaders() {
        if(headers == null){
            headers = new HashMap<String, String>();
        }
        RequestUtils.addStandartHeaders(headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // headers is set in the constructor, so the super fallback only applies if the map is
        // never built.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {

        try {
            SessionTokenObject sessionToken = new SessionTokenObject();
            // The status code is copied without being checked; this method never turns a status
            // into an error.
            sessionToken.statusCode = response.statusCode;
            sessionToken.headers = response.headers;
            // Decoded with the platform default charset, not a charset taken from the reply
            // headers.
            sessionToken.page = new String(response.data);
            return Response.success(sessionToken, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }

    }

    @Override
    public void deliverResponse(SessionTokenObject sessionToken) {
        listener.onResponse(sessionToken);
    }

    /**
     * A plain holder filled by parseNetworkResponse; it is an inner class, so each instance is
     * tied to a request.
     */
    public class SessionTokenObject {
        public int statusCode;
        public Map<String, String> headers;
        public String page;

    }
}
