package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * The description line under a user's name, and the color resource it is shown in.
 */
public class UserDescriptionModel implements Serializable {
    private final String descriptionText;
    /**
     * This is an Android color resource id, not a color value, so resolve it with a Context before
     * using it.
     */
    private final int colorResource;

    public UserDescriptionModel(String descriptionText, int colorResource) {
        this.descriptionText = descriptionText;
        this.colorResource = colorResource;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public int getColorResource() {
        return colorResource;
    }
}
