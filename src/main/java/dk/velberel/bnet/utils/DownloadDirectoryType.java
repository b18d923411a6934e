/*
 * Names the two public folders a download can go to, each tied to its Environment directory name.
 */
package dk.velberel.bnet.utils;

import android.os.Environment;

/**
 * The app folder downloaded files are kept in.
 */
public enum DownloadDirectoryType {
    Download(Environment.DIRECTORY_DOWNLOADS),
    Documents(Environment.DIRECTORY_DOCUMENTS);

    private final String environmentDirectory;

    DownloadDirectoryType(String environmentDirectory) {
        this.environmentDirectory = environmentDirectory;
    }

    /**
     * The Environment directory name for this choice, for example Environment.DIRECTORY_DOWNLOADS
     * for Download.
     */
    public String getEnvironmentDirectory() {
        return environmentDirectory;
    }
}
