package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * A remembered login on this device: the username and the name of the private file holding the
 * user's picture. Lists of these were kept under the pref "users" by the old login screens.
 */
public class LoginItem implements Serializable {
    private String username;
    /**
     * This names a private file on the device, not a URL, despite the field name.
     */
    private String pictureLink;

    public LoginItem(String username, String pictureLink) {
        this.username = username;
        this.pictureLink = pictureLink;
    }

    public String getUsername() {
        return username;
    }

    public String getPictureLink() {
        return pictureLink;
    }
}
