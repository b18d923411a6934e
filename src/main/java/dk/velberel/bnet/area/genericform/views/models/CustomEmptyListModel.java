/*
 * Carries a single visibility flag for an empty-list placeholder, set by the constructor and
 * changed through setVisible. Like the other content-only models, it reports no view, an empty
 * input value and an always-fulfilled requirement.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomEmptyListModel<T> extends BaseViewContainerModel {

    private T associatedDataModel;

    private boolean isVisible;

    /**
     * The flag passed here is the starting value, and setVisible can change it later.
     */
    public CustomEmptyListModel(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public T getAssociatedDataModel() {
        return null;
    }

    public boolean isVisible() {
        return this.isVisible;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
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
