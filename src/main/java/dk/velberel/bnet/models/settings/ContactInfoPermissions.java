package dk.velberel.bnet.models.settings;

import java.io.Serializable;

/**
 * Who may see each piece of the user's contact information, per child.
 */
public class ContactInfoPermissions implements Serializable {
    public int Id;
    /**
     * With no SerializedName, the field name is the key, so Adresse keeps this spelling.
     */
    public AccessLevel Adresse;
    public AccessLevel Email;
    public AccessLevel Email2;
    public AccessLevel Phone;
    public AccessLevel Phone2;
    public AccessLevel PhoneMobile;
}
