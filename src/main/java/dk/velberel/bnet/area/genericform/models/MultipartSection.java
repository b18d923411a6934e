package dk.velberel.bnet.area.genericform.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One part of a multipart form post: the field key, its text value and the mime type that decides
 * how it is sent. Also read by Gson from a form's additional sections.
 */
public class MultipartSection implements Serializable {
    /**
     * These names must match the JSON keys read by Gson. Renaming the Java fields is fine, but
     * changing these strings is not.
     */
    @SerializedName("Key")
    private String key;
    @SerializedName("Value")
    private String value;
    @SerializedName("MimeType")
    private String mimeType;

    /**
     * Every field is a String, so the object stays Serializable when passed through a Bundle.
     */
    public MultipartSection(String key, String value, String mimeType) {
        this.key = key;
        this.value = value;
        this.mimeType = mimeType;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getMimeType() {
        return mimeType;
    }
}
