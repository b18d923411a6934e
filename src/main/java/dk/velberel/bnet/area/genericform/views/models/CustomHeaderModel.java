/*
 * Holds a plain title string and an optional linked data object of type T for a header row, and
 * both can be changed through setters. It takes no input: it returns no view, an empty input value
 * and always reports itself fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomHeaderModel<T> extends BaseViewContainerModel {

    private T associatedDataModel;
    private String title;

    public CustomHeaderModel(String title) {
        this.title = title;
    }

    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setTitle(String title) {
        this.title = title;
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
