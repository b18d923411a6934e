package dk.velberel.bnet.contactbook.models;

/**
 * A file picked for a contact book message, held in memory until it is uploaded.
 */
public class FileUploadAttachment {
    private final String fileName;
    private final String fileExtension;
    /**
     * The array is kept as given and returned as is, not copied. Changes to it by anyone show
     * here, and the whole file stays in memory.
     */
    private final byte[] fileData;

    public FileUploadAttachment(String fileName, String fileExtension, byte[] fileData) {
        this.fileName = fileName;
        this.fileExtension = fileExtension;
        this.fileData = fileData;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
