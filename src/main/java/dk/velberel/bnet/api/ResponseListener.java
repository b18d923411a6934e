package dk.velberel.bnet.api;

import dk.velberel.bnet.api.models.RequestError;

/**
 * Callback with the parsed answer, or a RequestError holding status code, message and body.
 */
public interface ResponseListener<T> {

    void acceptResponse(T response);

    /**
     * All error details arrive together in one RequestError.
     */
    void onError(RequestError error);
}
