package dk.velberel.bnet.api.models;

/**
 * A failed request: HTTP status code, message and the raw answer body.
 */
public class RequestError {

    private int statusCode;
    private String message;
    /**
     * The raw answer body; null until setMetadata is called.
     */
    private byte[] metadata;

    /**
     * The body is added afterwards with setMetadata.
     */
    public RequestError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setMetadata(byte[] metadata) {
        this.metadata = metadata;
    }
}
