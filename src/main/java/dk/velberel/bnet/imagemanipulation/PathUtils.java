/*
 * Turns Uris from pickers and the camera into file paths and names, sorts files by MIME type from
 * their extension, and picks the folder where a download is stored. getPath branches on the kind
 * of Uri. Document Uris from the external storage, downloads and media providers are decoded by
 * provider; plain content Uris are queried directly, and file Uris give their path. The path
 * queries in getPath go through getDataColumn, which reads the _data column of the first row. The
 * image and video checks drive getDirectoryEnviromentForMediaType, which
 * getDirectoryProcessedMedia uses to pick a public folder.
 */
package dk.velberel.bnet.imagemanipulation;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import dk.velberel.bnet.utils.DownloadDirectoryType;

import java.io.File;
import java.util.Locale;

/**
 * Resolves content Uris to files and chooses where downloaded files are stored.
 */
public class PathUtils {

    /**
     * The file path behind a Uri from a picker or the camera, or null when it cannot be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Document Uris name the file by a document id whose form depends on the provider, so each
        // provider is handled on its own; a document Uri from any other provider falls through to
        // null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if (isExternalStorageDocument(uri)) {
                // Ids look like "primary:DCIM/a.jpg". Only the primary volume is resolved, giving
                // the external storage directory plus "/DCIM/a.jpg"; ids of other volumes give
                // null.
                String[] split = docId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // A raw: id carries the file path itself after the prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                try {
                    // Other download ids must be numbers; a non-numeric id makes parseLong throw,
                    // and the result is null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                // Media ids look like "image:42". The part before the colon picks the MediaStore
                // table, and the part after it is the _id matched in the query.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null || split.length < 2) {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content Uris are queried for their _data column directly.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * The "_data" column (the file path) of the first row the query gives, or null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (context == null) {
            return null;
        }
        final String column = "_data";
        // The cursor is closed by the try-with-resources; any exception from the query is printed
        // and ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex gives -1 when the provider lacks the column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The display name of the content, or else the last part of the Uri's path.
     */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    private static String getMimeType(String fileName) {
        if (fileName == null) {
            return null;
        }
        // The extension is the text after the last dot, lower-cased with Locale.ROOT so
        // "Photo.JPG" looks up "jpg"; a name without a dot gives no type.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean isFileAnImage(String fileName) {
        String mime = getMimeType(fileName);
        // The prefix matches types such as "image/jpeg" and "image/png".
        return mime != null && mime.startsWith("image");
    }

    public static boolean isFileAVideo(String fileName) {
        String mime = getMimeType(fileName);
        return mime != null && mime.startsWith("video");
    }

    /**
     * Where a downloaded file of that name is kept: the app's own folder of the given type.
     */
    public static File getDirectoryProcessedFile(String name, Context context, DownloadDirectoryType type) {
        // The app's own external folder for the type; when external storage gives null, a folder
        // of the same name under the internal files dir is used instead.
        File directory = context.getExternalFilesDir(type.getEnvironmentDirectory());
        if (directory == null) {
            directory = new File(context.getFilesDir(), type.getEnvironmentDirectory());
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Only the folder is created; the returned File just names the target.
        return new File(directory, name);
    }

    /**
     * Where a downloaded image or video of that name is kept: the public pictures or movies
     * folder.
     */
    public static File getDirectoryProcessedMedia(String name) {
        // "clip.mp4" goes to Movies, "a.jpg" to Pictures and "notes.pdf" to Downloads.
        File directory = Environment.getExternalStoragePublicDirectory(getDirectoryEnviromentForMediaType(name));
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, name);
    }

    /**
     * The public folder for the file's media type: pictures for images, movies for videos,
     * downloads for anything else.
     */
    public static String getDirectoryEnviromentForMediaType(String fileName) {
        if (isFileAnImage(fileName)) {
            return Environment.DIRECTORY_PICTURES;
        } else if (isFileAVideo(fileName)) {
            return Environment.DIRECTORY_MOVIES;
        }
        return Environment.DIRECTORY_DOWNLOADS;
    }
}
