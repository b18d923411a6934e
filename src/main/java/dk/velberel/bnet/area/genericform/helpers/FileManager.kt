package dk.velberel.bnet.area.genericform.helpers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Helpers that store images under the app's external files directory.
 */
class FileManager {

    companion object {

        private fun writeBitmap(
            file: File,
            bitmap: Bitmap,
            format: Bitmap.CompressFormat,
            quality: Int,
        ) {
            // use closes the stream even when compression throws, and the exception still reaches
            // the caller.
            FileOutputStream(file).use {
                bitmap.compress(format, quality, it)
                it.flush()
            }
        }

        /**
         * Write bitmap image to local file, and return the Uri of that file.
         *
         * @param image Bitmap to be saved.
         * @param context Context to be used.
         * @return Uri of file created, or null if writing failed.
         */
        fun writeBitmapToDisc(image: Bitmap, context: Context): Uri? {
            // A random UUID name means each call writes a new file rather than overwriting an
            // earlier signature.
            val fileName = "${UUID.randomUUID()}.jpg"
            // If the external files directory is unavailable, toString yields "null" and the write
            // fails into the catch below.
            val filePath = context.getExternalFilesDir("signature").toString() +"/"+ fileName
            val file = File(filePath)

            return try {
                writeBitmap(file, image, Bitmap.CompressFormat.JPEG, 100)
                // Builds the Uri from the bare path, so it has no file scheme.
                Uri.parse(file.path)
            } catch (e: Exception) {
                null
            }
        }

    }
}
