package dk.velberel.bnet.utils.NBToolbox

import android.content.Context
import androidx.core.text.HtmlCompat
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.jvm.JvmStatic

object StringUtil {
   @JvmStatic
    fun getFirstName(fullName: String?) : String {
        var firstName = ""
        if (fullName != null) {
            var index = fullName.indexOf(" ")
            firstName = if (index != -1) {
                fullName.substring(0,index)
            } else {
                fullName
            }
        }
        return firstName
    }

    /**
     * Get the initials of a string, based on a whitespace separation
     * @param text The string to get initials from
     * @return Initials without any separation.
     */
    @JvmStatic
    fun getInitials(text: String?): String? {

        var initials = ""
        if (text == null) {
            return initials
        }

        val name = text.uppercase()
        // Empty parts are dropped, so repeated or leading spaces do not give empty initials.
        val nameParts = name.split(" ").filter { it.isNotEmpty() }.toTypedArray()

        // Uses the first and last parts only; e.g. "anna marie berg" gives "AB", and "" or all
        // spaces gives "".
        initials = if (nameParts.isNotEmpty()) {
            if (nameParts.size == 1) {
                nameParts[0].substring(0, 1)
            } else {
                nameParts[0].substring(0, 1) + nameParts[nameParts.size - 1].substring(0, 1)
            }
        } else {
            ""
        }

        return initials
    }

    @JvmStatic
    fun getJsonStringFromRaw(fileName: String, context: Context): String? {
        // getIdentifier returns 0 for an unknown name, which makes openRawResource throw.
        val resourceId = context.resources.getIdentifier(fileName, "raw", context.packageName)
        val inputStream = context.resources.openRawResource(resourceId)
        val outputStream = ByteArrayOutputStream()

        // Reads one byte at a time; the bytes are decoded with the platform default charset.
        val bytes = ByteArray(1)

        try {
            while (inputStream.read(bytes) != -1) {
                outputStream.write(bytes)
            }
            val string = outputStream.toString()
            inputStream.close()
            outputStream.close()
            return string
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return null
    }

    /**
     * Get a pluralized name, with a single quote added to make the name possessive based
     * on its spelling.
     * @param name The name that should be pluralized ({name}'s or {names'}
     * @param language The language used by the user (fr changes the behavior of 's)
     * @return a plurized name based on the users language
     */
    @JvmStatic
    fun getPlurilizedName(name: String,language :String): String {
        // Throws on an empty name.
        val lastChar = name.substring(name.length - 1, name.length)
        return when (language){
            "fr" -> "$name"
            else -> {
                if (lastChar.equals("s", ignoreCase = true)) {
                    "$name'"
                } else {
                    "$name'" + "s"
                }
            }
        }
    }

    fun html2text(html: String?): String {
        // Throws on a null html.
        val string = HtmlCompat.fromHtml(html!!, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        return string
    }
}
