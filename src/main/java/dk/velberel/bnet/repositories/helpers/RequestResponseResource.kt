package dk.velberel.bnet.repositories.helpers

/**
 * State of a repository request as delivered through LiveData: loading, success with the data,
 * or error with the server message and HTTP status code.
 */
data class RequestResponseResource<T>(val status: RepoRequestStatusType,
                                      val data: T?,
                                      val message: String?,
                                      val statusCode: Int) {
    companion object {
        /**
         * statusCode defaults to 200 when the caller has no code to pass.
         */
        fun <T> success(data: T?, statusCode: Int = 200): RequestResponseResource<T> {
            return RequestResponseResource(RepoRequestStatusType.SUCCESS, data, null, statusCode)
        }

        fun <T> error(msg: String?, data: T?, errorCode: Int): RequestResponseResource<T> {
            return RequestResponseResource(RepoRequestStatusType.ERROR, data, msg, errorCode)
        }

        /**
         * Loading carries statusCode 0 because no response has arrived yet; data may hold the
         * earlier value.
         */
        fun <T> loading(data: T?): RequestResponseResource<T> {
            return RequestResponseResource(RepoRequestStatusType.LOADING, data, null, 0)
        }
    }
}
