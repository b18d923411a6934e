/*
 * Holds a header's text, one of two styles (Header or Subheader) chosen at construction, and an
 * optional linked data object of type T. It takes no input: it returns no view, an empty input
 * value and always reports itself fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericHeaderModel<T> extends BaseViewContainerModel {

    private T associatedDataModel;
    private String headerText;
    /**
     * Has no setter, so the style fixed by the constructor stays for the model's whole lifetime.
     */
    private HeaderStyle style;

    public enum HeaderStyle {
        Header,
        Subheader;
    }

    public CustomGenericHeaderModel(String text, HeaderStyle style) {
        this.headerText = text;
        this.style = style;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getHeaderText() {
        return headerText;
    }

    public HeaderStyle getStyle() {
        return style;
    }

    public void setAssociatedDataModel(T dataModel) {
        this.associatedDataModel = dataModel;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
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
