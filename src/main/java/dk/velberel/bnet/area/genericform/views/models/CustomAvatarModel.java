/*
 * Holds the display data for an avatar row in a generic form: a display name and image URL set by
 * the constructor, plus an optional full name, description, click-arrow flag and a linked data
 * object of any type T. Every field is set and read through plain accessors, with no checks or
 * derived values. The three BaseViewContainerModel overrides make the row carry no input: it
 * returns no view, an empty input value and always reports itself fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomAvatarModel<T> extends BaseViewContainerModel {

    private T associatedDataModel;

    private String avatarDescriptionName;
    private String avatarDisplayName;
    private String avatarFullName;
    private String avatarImageUrl;
    /**
     * Starts false, because no constructor sets it; it changes only through setClickArrowVisible.
     */
    private boolean clickArrowVisible;


    /**
     * Only the display name and image URL are set here; the full name, description and associated
     * data model stay null until their setters run.
     */
    public CustomAvatarModel(String avatarDisplayName, String avatarImageUrl) {
        this.avatarDisplayName = avatarDisplayName;
        this.avatarImageUrl = avatarImageUrl;
    }

    public T getAssociatedDataModel() {
        return this.associatedDataModel;
    }

    public String getAvatarDescriptionName() {
        return avatarDescriptionName;
    }

    public String getAvatarDisplayName() {
        return avatarDisplayName;
    }

    public String getAvatarFullName() {
        return avatarFullName;
    }

    public String getAvatarImageUrl() {
        return avatarImageUrl;
    }

    public boolean isClickArrowVisible() {
        return clickArrowVisible;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setAvatarDescriptionName(String avatarDescriptionName) {
        this.avatarDescriptionName = avatarDescriptionName;
    }

    public void setAvatarDisplayName(String avatarDisplayName) {
        this.avatarDisplayName = avatarDisplayName;
    }

    public void setAvatarFullName(String avatarFullName) {
        this.avatarFullName = avatarFullName;
    }

    public void setAvatarImageUrl(String avatarImageUrl) {
        this.avatarImageUrl = avatarImageUrl;
    }

    public void setClickArrowVisible(boolean clickArrowVisible) {
        this.clickArrowVisible = clickArrowVisible;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

    @Override
    public String getInputValue() {
        return "";
    }

    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }
}
