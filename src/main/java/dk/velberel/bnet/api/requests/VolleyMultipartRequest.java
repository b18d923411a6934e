/*
 * Builds a multipart/form-data body in memory. getBody writes one part for each entry of
 * getParams, then one file part for each entry of getByteData, then the closing boundary.
 * Subclasses supply the data by overriding those two methods. The boundary is fixed for each
 * request object, so the Content-Type from getBodyContentType and the body name the same one. The
 * answer is not parsed: the raw NetworkResponse goes to the listener.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the text fields of getParams() and the files of getByteData() as one
 * multipart/form-data body and hands the raw answer to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Must not occur inside any part's content; it is "apiclient-" followed by the creation time
     * in milliseconds.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        RequestUtils.addStandartHeaders(headers);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, so a request that does not override it
            // writes no text parts.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeTextPart(bos, entry.getKey(), entry.getValue());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    writeDataPart(bos, entry.getKey(), entry.getValue());
                }
            }
            // The last boundary ends with two extra hyphens, such as "--apiclient-123--", which
            // closes the body.
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so the request then has no body.
        return null;
    }

    /**
     * Files to send, by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Any answer reaching this point is passed on whole, with no decoding; the caller reads
        // status, headers and data itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    private void writeTextPart(ByteArrayOutputStream bos, String name, String value) throws IOException {
        write(bos, TWO_HYPHENS + boundary + LINE_END);
        write(bos, "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        // The charset is getParamsEncoding, Volley's UTF-8 by default, which write also uses to
        // encode the value.
        write(bos, "Content-Type: text/plain; charset=" + getParamsEncoding() + LINE_END);
        write(bos, LINE_END);
        // A null value is sent as an empty field.
        write(bos, value == null ? "" : value);
        write(bos, LINE_END);
    }

    private void writeDataPart(ByteArrayOutputStream bos, String name, DataPart part) throws IOException {
        write(bos, TWO_HYPHENS + boundary + LINE_END);
        // The file name is written as given; a null name appears as the text null.
        write(bos, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
        // A blank type leaves the part without a Content-Type line.
        if (part.getType() != null && !part.getType().trim().isEmpty()) {
            write(bos, "Content-Type: " + part.getType() + LINE_END);
        }
        write(bos, LINE_END);
        if (part.getContent() != null) {
            // File bytes are copied raw, not encoded; null content gives an empty part.
            bos.write(part.getContent());
        }
        write(bos, LINE_END);
    }

    private void write(ByteArrayOutputStream bos, String text) throws IOException {
        // All boundary, header and text lines pass through here in the params encoding; an unknown
        // charset name throws UnsupportedEncodingException, an IOException.
        bos.write(text.getBytes(getParamsEncoding()));
    }

    /**
     * One file of the request: its file name, bytes and mime type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        /**
         * Keeps the given array itself, not a copy, so changing it before getBody runs changes
         * what is sent.
         */
        public DataPart(String name, byte[] data, String mimeType) {
            this.fileName = name;
            this.content = data;
            this.type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
