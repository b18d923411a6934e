/*
 * Pairs an album's display name with the URL of the image shown for it.
 */
package dk.velberel.bnet.newgallery;

import java.io.Serializable;

public class AlbumItem implements Serializable {

    public String name;
    public String url;

    public AlbumItem(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
