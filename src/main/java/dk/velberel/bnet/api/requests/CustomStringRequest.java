package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that only reports success or failure; the body is never parsed, and the listener gets
 * the raw network reply on success.
 */
public class CustomStringRequest<T> extends Request<T> {
    private Response.Listener<T> listner;
    private Map<String, String> headers;
    public CustomStringRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener<T> listener) {
        super(method, url, errorListener);
        this.listner = listener;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        headers = new HashMap<String, String>();
        RequestUtils.addStandartHeaders(headers);
        return headers;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {

        switch (response.statusCode) {
            case 200:
            case 201:
                // Both 200 and 201 count as success with the raw reply as the result; any other
                // status becomes an error.
                return Response.success((T) response,
                        HttpHeaderParser.parseCacheHeaders(response));
            default:
                return Response.error(new VolleyError(response));
        }
    }

    @Override
    public void deliverResponse(T response) {
        listner.onResponse(response);
    }
}
