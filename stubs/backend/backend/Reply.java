package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

/** What a handler answers: a status and a JSON body, a file's bytes, or no body at all. */
public final class Reply {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    /** null: no body (Content-Length 0). */
    final String body;
    /** Location header of a redirect, else null. */
    String location;
    /** Non-null: a binary body (a stored image or video), sent instead of body with contentType. */
    final byte[] file;
    String contentType = "application/octet-stream";

    private Reply(int status, String body) {
        this(status, body, null);
    }

    private Reply(int status, String body, byte[] file) {
        this.status = status;
        this.body = body;
        this.file = file;
    }

    /** 200 with bytes as they were stored (an uploaded image). */
    public static Reply file(byte[] file) {
        return new Reply(200, null, file);
    }

    /** 302 to the given address (the NemID stand-in hands its result over this way). */
    public static Reply redirect(String location) {
        Reply reply = new Reply(302, null);
        reply.location = location;
        return reply;
    }

    /** 200 with a file's bytes, e.g. {@code Reply.file("image/png", data)}. */
    public static Reply file(String contentType, byte[] data) {
        Reply reply = new Reply(200, null, data);
        reply.contentType = contentType;
        return reply;
    }

    /** 200 with the object as JSON (JsonElement, a model object, a String as a JSON string). */
    public static Reply json(Object value) {
        return new Reply(200, value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value));
    }

    /** 200 with a plain text body (a downloaded file). */
    public static Reply text(String body) {
        return new Reply(200, body);
    }

    /** 200 without a body; the app's JSON requests read that as null. */
    public static Reply ok() {
        return new Reply(200, null);
    }

    /** A status with a body sent as it is: text (a PDF stand-in) or JSON an error answer carries. */
    public static Reply body(int status, String body) {
        return new Reply(status, body);
    }

    /** A status without a body. */
    public static Reply status(int status) {
        return new Reply(status, null);
    }

    /** Ends a handler with an error status, e.g. {@code throw new Reply.Failure(403)}. */
    public static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        public Failure(int status) {
            super("HTTP " + status);
            this.status = status;
        }

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
