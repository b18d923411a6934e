package dk.velberel.bnet.models.settings;

import java.io.Serializable;

/**
 * The user's own phone number and email address.
 */
public class ContactInfo implements Serializable {
    /**
     * There is no SerializedName here, so renaming a field changes its JSON key.
     */
    public String Phone;
    public String Mail;
}
