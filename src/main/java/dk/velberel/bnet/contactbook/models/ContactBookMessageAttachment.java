package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a contact book message. Images are shown inline, other files as a download
 * entry.
 */
public class ContactBookMessageAttachment {

    @SerializedName("Id")
    @Expose
    private String id;

    @SerializedName("FileName")
    @Expose
    private String fileName;

    @SerializedName("FileExtension")
    @Expose
    private String fileExtension;

    @SerializedName("FilePath")
    @Expose
    private String filePath;

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFilePath() {
        return filePath;
    }
}
