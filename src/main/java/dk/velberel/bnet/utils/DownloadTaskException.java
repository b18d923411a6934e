package dk.velberel.bnet.utils;

/**
 * A download the server answered with another status than 200, or one that failed without a
 * status (-1).
 */
public class DownloadTaskException extends Exception {
    private final int statusCode;

    public DownloadTaskException(int statusCode) {
        super("Download failed with status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
