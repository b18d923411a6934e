package dk.velberel.bnet.api;

/**
 * Callback of the VolleyFeedHandles calls: the parsed answer, or the error message with the
 * HTTP status code and the raw answer body.
 */
public interface NetworkListener<T> {

    void acceptResponse(T response);

    /**
     * statusCode and data describe the failed answer.
     */
    void onError(String message, int statusCode, byte[] data);
}
