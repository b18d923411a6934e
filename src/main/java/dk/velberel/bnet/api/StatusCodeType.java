package dk.velberel.bnet.api;

/**
 * HTTP status codes the backend uses with a meaning of its own.
 */
public enum StatusCodeType {
    /** The user exists, but its user type may not use this app. */
    UserTypeNotValidForApp(403);

    /**
     * Compare this with a response's HTTP status to detect the case.
     */
    public final int statusCode;

    StatusCodeType(int statusCode) {
        this.statusCode = statusCode;
    }
}
