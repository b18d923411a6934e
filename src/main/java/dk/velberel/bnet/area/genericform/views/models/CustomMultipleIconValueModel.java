/*
 * Groups a list of CustomGenericIconValueModel items with an optional CustomSimpleTextButtonModel,
 * all sharing the same type parameter T, plus a linked data object. There is no constructor, so
 * the list, the button and the data model start null until their setters run. The group itself
 * takes no input: it returns no view, an empty input value and always reports itself fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

import java.util.List;

public class CustomMultipleIconValueModel<T> extends BaseViewContainerModel<T> {

    private T associatedDataModel;
    private List<CustomGenericIconValueModel<T>> iconValueModels;
    private CustomSimpleTextButtonModel<T> textButtonModel;

    public T getAssociatedDataModel() {
        return this.associatedDataModel;
    }

    public List<CustomGenericIconValueModel<T>> getIconValueModels() {
        return iconValueModels;
    }

    public CustomSimpleTextButtonModel<T> getTextButtonModel() {
        return textButtonModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setIconValueModels(List<CustomGenericIconValueModel<T>> iconValueModels) {
        this.iconValueModels = iconValueModels;
    }

    public void setTextButtonModel(CustomSimpleTextButtonModel<T> textButtonModel) {
        this.textButtonModel = textButtonModel;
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
