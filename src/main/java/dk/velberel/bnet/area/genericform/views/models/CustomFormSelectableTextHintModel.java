/*
 * Models a selectable form field shown as a button with text, an optional hint and a presentation
 * style, and it stores the chosen value as a string in valueData. A caller stores the choice
 * through setValueData. getInputValue then returns it with null turned into an empty string, and
 * isRequiredfulfilled reports false until a non-empty value is stored. The listener and the linked
 * data object of type T are only stored and returned here.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.text.TextUtils;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomFormSelectableTextHintModel<T> extends BaseViewContainerModel {

    private T associatedDataModel; // reference to data model object
    private OnGetContainerModelListener listener;

    private String placeholderText;
    private String valueData; // data saved locally

    private String buttonText;
    private String buttonHint;
    private FormViewPresentationStyle style;

    /**
     * Leaves buttonHint, placeholderText and valueData null; use the three-argument constructor to
     * set a hint at creation.
     */
    public CustomFormSelectableTextHintModel(String buttonText, FormViewPresentationStyle style) {
        this.buttonText = buttonText;
        this.style = style;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getButtonHint() {
        return buttonHint;
    }

    public String getButtonText() {
        return buttonText;
    }

    @Override
    public String getInputValue() {
        // Null becomes "", so callers always get a non-null string; an empty stored string passes
        // through unchanged.
        return this.getValueData() == null ? "" : this.getValueData();
    }

    public OnGetContainerModelListener getListener() {
        return listener;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public FormViewPresentationStyle getStyle() {
        return style;
    }

    public String getValueData() {
        return valueData;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // TextUtils.isEmpty treats both null and "" as empty, so a value never set and one set to
        // "" both fail, while "a" passes.
        if (TextUtils.isEmpty(this.valueData)) {
            return false;
        } else {
            return true;
        }
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setButtonHint(String buttonHint) {
        this.buttonHint = buttonHint;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setListener(OnGetContainerModelListener listener) {
        this.listener = listener;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
    }

    public void setValueData(String valueData) {
        this.valueData = valueData;
    }

    /**
     * Same as the two-argument constructor, but it also stores the given hint text as buttonHint.
     */
    public CustomFormSelectableTextHintModel(String buttonText, String hintText, FormViewPresentationStyle style) {
        this.buttonText = buttonText;
        this.buttonHint = hintText;
        this.style = style;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }
}
