/*
 * Pairs a named, filenamed multipart section with its raw file bytes, which are stored and
 * returned by reference, not copied.
 */
package dk.velberel.bnet.area.genericform.models;

import org.jetbrains.annotations.NotNull;

public class MultiPartFile extends MultipartSection {
    private byte[] fileData;

    public MultiPartFile(@NotNull String name, byte[] fileData, @NotNull String filename) {
        super(name, "", filename);
        this.fileData = fileData;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
