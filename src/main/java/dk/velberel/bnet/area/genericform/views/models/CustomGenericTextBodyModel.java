/*
 * Holds a block of body text and a text type chosen at construction, plus a color and gravity
 * exposed as public fields for callers to change directly. No constructor or setter touches color
 * or gravity, so they keep their initial values unless a caller reassigns them. The model takes no
 * input: it returns no view, an empty input value and always reports itself fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.Gravity;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.metadata.FormFieldShowTextBodyMeta;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomGenericTextBodyModel<T> extends BaseViewContainerModel {

    private T associatedDataModel;
    public NBStyle.Color color = NBStyle.Color.text_on_light_background; // default to normal black text on white-ish backgrounds
    /**
     * Public and not final, so any holder of the model can reassign it; Gravity.LEFT stays unless
     * a caller changes it.
     */
    public int gravity = Gravity.LEFT;

    private String bodyText;
    private FormFieldShowTextBodyMeta.FormFieldShowTextBodyType textType; // can be of different text types using the same body model view

    public CustomGenericTextBodyModel(String text, FormFieldShowTextBodyMeta.FormFieldShowTextBodyType textType) {
        this.bodyText = text;
        this.textType = textType;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getBodyText() {
        return bodyText;
    }

    public FormFieldShowTextBodyMeta.FormFieldShowTextBodyType getTextType() {
        return textType;
    }

    public void setAssociatedDataModel(T dataModel) {
        this.associatedDataModel = dataModel;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setTextType(FormFieldShowTextBodyMeta.FormFieldShowTextBodyType textType) {
        this.textType = textType;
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
