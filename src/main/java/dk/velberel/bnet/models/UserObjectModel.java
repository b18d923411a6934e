/*
 * Wraps one user as a list row, whatever type T the row stands for. Ids, name and picture can be
 * set one by one, or taken from the model itself when that model is a Child.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.models.profile.Child;

import java.io.Serializable;

/**
 * A user (usually a child) as a list row: ids, name, picture, a description line and the data
 * model it stands for.
 */
public class UserObjectModel<T> implements Serializable {
    /**
     * Both ids stay 0 when no constructor or setter sets them.
     */
    private int userObjectId;
    private int institutionObjectId;
    private String name;
    private String profileImageUrl;
    private UserDescriptionModel description;
    /**
     * False until setHasAccess is called; no constructor sets it.
     */
    private boolean hasAccess;
    private T associatedDataModel;

    /**
     * Leaves every field at its default: ids 0, hasAccess false, references null.
     */
    public UserObjectModel() {
    }

    public UserObjectModel(int userObjectId, String name) {
        this.userObjectId = userObjectId;
        this.name = name;
    }

    public UserObjectModel(int userObjectId, String name, String profileImageUrl) {
        // Chains to the two-argument constructor, then adds the picture.
        this(userObjectId, name);
        this.profileImageUrl = profileImageUrl;
    }

    /**
     * Stands for the given model. A child gives its id, display name, picture and institution.
     */
    public UserObjectModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
        // Only a Child fills the fields; any other type, or null, leaves ids 0 and name null. The
        // institution id comes from child.institution when that object is present, and from the
        // child's own InstitutionId field otherwise.
        if (associatedDataModel instanceof Child) {
            Child child = (Child) associatedDataModel;
            this.userObjectId = child.id;
            this.name = child.getDisplayName();
            this.profileImageUrl = child.profileImageUrl;
            this.institutionObjectId = child.institution != null ? child.institution.InstitutionId : child.InstitutionId;
        }
    }

    public int getUserObjectId() {
        return userObjectId;
    }

    public void setUserObjectId(int userObjectId) {
        this.userObjectId = userObjectId;
    }

    public int getInstitutionObjectId() {
        return institutionObjectId;
    }

    public void setInstitutionObjectId(int institutionObjectId) {
        this.institutionObjectId = institutionObjectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public UserDescriptionModel getDescription() {
        return description;
    }

    public void setDescription(UserDescriptionModel description) {
        this.description = description;
    }

    public boolean getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }

    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }
}
