/*
 * Gson model for a media attachment (image, video or audio) with URLs, size, type and upload date.
 * It adds two flags, local and selected, that start false. File name and title come from
 * BaseAttachment's FileName and Title fields. getTitleWithPrefix combines Title with the upload
 * date.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MediaItem extends BaseAttachment {

    public static enum Size {
        THUMBNAIL, FULL
    }
    /**
     * Gson maps the "Type" string to a constant by name, and a name matching no constant leaves
     * type null.
     */
    public static enum MediaType {Image, Video, Audio, PhotoSound, Unknown}

    @SerializedName("Description")
    public String description;

    @SerializedName("FileSize")
    public long fileSize;

    @SerializedName("ImageUrl")
    public String imageUrl;

    @SerializedName("ThumbnailUrl")
    public String thumbnailUrl;

    @SerializedName("Type")
    public MediaType type;

    /**
     * Both flags start false and are changed by the setters below.
     */
    private boolean isLocal = false;

    public boolean isSelected() {
        return selected;
    }

    private boolean selected = false;

    @SerializedName("UploadDate")
    public Date uploadDate;


    public String getDescription() {
        return description;
    }

    /**
     * When FileName is null, this returns a new random UUID name ending in ".jpg" on each call
     * without storing it, so two calls give two different names.
     */
    public String getFileName() {

        if( FileName == null)
            return UUID.randomUUID().toString()+".jpg";

        return FileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return Title;
    }

    /**
     * Prefixes Title with the upload date as zero-padded day-month-year and an underscore, falling
     * back to the current date when uploadDate is null; the format uses the default time zone, and
     * a null Title appears as the text "null".
     */
    public String getTitleWithPrefix() {
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        if(getUploadDate() != null) {
            return formatter.format(getUploadDate()) + "_" + Title;
        }

        return formatter.format(new Date()) + "_" + Title;
    }

    public MediaType getType() {
        return type;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileName(String fileName) {
        this.FileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }
}
