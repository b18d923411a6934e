/*
 * Models a free-text input field: a header, a UI variant type, an Android input type, an optional
 * validation format and the text entered so far. The three constructors differ only in how much
 * they set; the input type defaults to InputType.TYPE_CLASS_TEXT and the validation format to
 * null. getInputValue returns the entered text with null turned into an empty string, and
 * isRequiredfulfilled needs non-empty text. The validation format is only stored and returned
 * here, never applied.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputTextMeta;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericTextInputModel<T> extends BaseViewContainerModel {

    private T associatedDataModel;
    private String headerText;
    private FormFieldInputTextMeta.FormFieldInputTextType uiType;
    private String inputText;
    private int inputType;
    private InputFieldValidationFormat validationFormat;

    public CustomGenericTextInputModel(String headerText, FormFieldInputTextMeta.FormFieldInputTextType uiType) {
        this.headerText = headerText;
        // Plain text is the default here; the other two constructors take an explicit InputType
        // flag value instead.
        this.inputType = InputType.TYPE_CLASS_TEXT;
        this.uiType = uiType;
    }

    public CustomGenericTextInputModel(String headerText, int inputType, FormFieldInputTextMeta.FormFieldInputTextType uiType) {
        this.headerText = headerText;
        this.inputType = inputType;
        this.uiType = uiType;
    }

    /**
     * The only constructor that sets a validation format; with the other two it stays null until
     * setValidationFormat runs.
     */
    public CustomGenericTextInputModel(String headerText, int inputType, InputFieldValidationFormat inputFieldValidationFormat, FormFieldInputTextMeta.FormFieldInputTextType uiType) {
        this.headerText = headerText;
        this.inputType = inputType;
        this.validationFormat = inputFieldValidationFormat;
        this.uiType = uiType;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getInputText() {
        return inputText;
    }

    public int getInputType() {
        return inputType;
    }

    @Override
    public String getInputValue() {
        // Null becomes ""; whitespace such as " " is returned exactly as entered.
        return this.getInputText() == null ? "" : this.getInputText();
    }

    public FormFieldInputTextMeta.FormFieldInputTextType getUiType() {
        return uiType;
    }

    public InputFieldValidationFormat getValidationFormat() {
        return validationFormat;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // Both null and "" fail, while a single space passes, because TextUtils.isEmpty checks
        // length and not content.
        if (TextUtils.isEmpty(this.inputText)) {
            return false;
        } else {
            return true;
        }
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setUiType(FormFieldInputTextMeta.FormFieldInputTextType uiType) {
        this.uiType = uiType;
    }

    public void setValidationFormat(InputFieldValidationFormat validationFormat) {
        this.validationFormat = validationFormat;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }
}
