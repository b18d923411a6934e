/*
 * Resolves a picker-returned Uri to a filesystem path, copying Downloads or media documents into
 * the app cache when needed, and maps server attachments to MediaItem entries classified by file
 * extension. The companion's getPathFromImagePicker dispatches on the kind of Uri, and the private
 * copyFile and isInsideDirectory serve only its cache-copy branch. The instance methods share
 * pathToMediaType, which drops attachments of unknown type and also backs isFileMedia.
 */
package dk.velberel.bnet.utils.MediaUtils

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import dk.velberel.bnet.feed.model.BaseAttachment
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.feed.model.MediaItem
import dk.velberel.bnet.imagemanipulation.PathUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale

class MediaUtil {

    companion object {
        /**
         * Checks run in order: document Uris first, then generic content Uris, then file Uris. An
         * external-storage document resolves only when its volume is "primary"; any other volume
         * ends in null.
         */
        fun getPathFromImagePicker(context: Context?, uri: Uri): String? { /* android file selector approach */
            var filePath: String? = null
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (PathUtils.isExternalStorageDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex()).toTypedArray()
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        filePath = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                        return filePath
                    }
                } else if (PathUtils.isDownloadsDocument(uri) || PathUtils.isMediaDocument(uri)) {
                    if (context != null) {
                        // The file name comes from PathUtils.getFileName, so the containment check
                        // below rejects any name that resolves outside cacheDir, such as one
                        // containing "../".
                        val filePathDestination = context.cacheDir.absolutePath + File.separator + PathUtils.getFileName(context, uri)
                        if (isInsideDirectory(context.cacheDir, File(filePathDestination))) {
                            val result = copyFile(context, uri, filePathDestination)
                            if (result) {
                                return filePathDestination
                            }
                        }
                    }
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                return PathUtils.getDataColumn(context, uri, null, null)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
            return null
        }

        private fun isInsideDirectory(base: File, file: File): Boolean {
            return try {
                // The added separator stops a sibling such as "/data/cache2/x" from matching the
                // base "/data/cache". A path equal to the base itself is also rejected, and a
                // canonicalization failure counts as outside.
                file.canonicalPath.startsWith(base.canonicalPath + File.separator)
            } catch (e: IOException) {
                false
            }
        }

        private fun copyFile(context: Context, uri: Uri, destinationPath: String): Boolean {
            var iStream: InputStream? = null
            var oStream: FileOutputStream? = null
            try {
                iStream = context.contentResolver.openInputStream(uri)
                oStream = FileOutputStream(destinationPath)
                // Copies in 100 KB chunks. If openInputStream returns null, the destination is
                // left empty and true is still returned.
                val buffer = ByteArray(102400)
                iStream?.let { stream ->
                    var read: Int
                    while (stream.read(buffer).also { read = it } != -1) {
                        oStream.write(buffer, 0, read)
                    }
                }
                return true
            } catch (e: Exception) {
                // Any failure while opening or copying returns false. Each stream is closed in its
                // own try, so a failed input close still lets the output close.
                e.printStackTrace()
            } finally {
                try {
                    iStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    oStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        }
    }

    /**
     * Attachments whose Title has no recognised extension are skipped, so the result can be
     * shorter than the input. Image and thumbnail URLs are both the base URL plus Id. Unlike the
     * FeedAttachment variant, this one also copies Id.
     */
    fun convertBaseAttachmentsToMediaItems(attachments: Array<BaseAttachment>): Array<MediaItem?> {
        val mediaItems = ArrayList<MediaItem>()
        for (mediaUrl in attachments) {
            val type = pathToMediaType(mediaUrl.Title)
            if (type != MediaItem.MediaType.Unknown) {
                val mediaItem = MediaItem()
                mediaItem.imageUrl = BASE_DOWNLOAD_URL + mediaUrl.Id
                mediaItem.thumbnailUrl = BASE_DOWNLOAD_URL + mediaUrl.Id
                mediaItem.type = type
                mediaItem.fileName = mediaUrl.FileName
                mediaItem.Id = mediaUrl.Id
                mediaItems.add(mediaItem)
            }
        }
        return mediaItems.toTypedArray<MediaItem?>()
    }

    /**
     * Same mapping as for BaseAttachment, but without setting Id.
     */
    fun convertAttachmentsToMediaItems(attachments: Array<FeedAttachment>): Array<MediaItem?> {
        val mediaItems = ArrayList<MediaItem>()
        for (mediaUrl in attachments) {
            val type = pathToMediaType(mediaUrl.Title)
            if (type != MediaItem.MediaType.Unknown) {
                val mediaItem = MediaItem()
                mediaItem.imageUrl = BASE_DOWNLOAD_URL + mediaUrl.Id
                mediaItem.thumbnailUrl = BASE_DOWNLOAD_URL + mediaUrl.Id
                mediaItem.type = type
                mediaItem.fileName = mediaUrl.FileName
                mediaItems.add(mediaItem)
            }
        }
        return mediaItems.toTypedArray<MediaItem?>()
    }

    private val BASE_DOWNLOAD_URL: String = "https://api.example/attachment/"
    /**
     * Matches the exact lowercased extension. Anything not in the three lists, including a missing
     * extension, yields Unknown.
     */
    private fun pathToMediaType(url: String): MediaItem.MediaType {
        var fileTpeExtension = ""
        var type = MediaItem.MediaType.Unknown
        val imageTypes = arrayOf(".jpg", ".jpeg", ".png", ".gif", ".tiff")
        val videoTypes = arrayOf(".mp4", ".mov", ".mpg", ".mpeg", ".avi")
        val audioTypes = arrayOf(".wav", ".wave", ".mp3", ".m4a")
        // The extension runs from the last dot to the end of the string, then is lowercased. For
        // example, "Photo.JPG" becomes ".jpg", which is Image. "a.tar.gz" becomes ".gz", which is
        // Unknown. A name with no dot leaves the extension as "", which is also Unknown.
        if (url.lastIndexOf(".") != -1 && url.length > url.lastIndexOf(".")) fileTpeExtension = url.substring(url.lastIndexOf("."))
                .lowercase(Locale.getDefault())
        if (imageTypes.contains(fileTpeExtension)) type =
            MediaItem.MediaType.Image else if (videoTypes.contains(
                fileTpeExtension
            )
        ) type =
            MediaItem.MediaType.Video else if (audioTypes.contains(fileTpeExtension)) type =
            MediaItem.MediaType.Audio
        return type
    }

    /**
     * Checks whether or not the provided Url is either audio, video or image,
     * based on its file extension.
     *
     * @param url a Url
     * @return Whether or not the url target is an either image, video or audio.
     */
    fun isFileMedia(url: String): Boolean {
        return pathToMediaType(url) != MediaItem.MediaType.Unknown
    }
}
