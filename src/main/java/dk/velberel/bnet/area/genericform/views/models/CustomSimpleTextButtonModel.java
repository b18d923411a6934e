/*
 * Models a text row with an action label and a title, each with its own color string, plus a title
 * weight, a UI type, a listener and a linked data object of type T. The two-argument constructor
 * sets only the action label and its color; the seven-argument one sets everything but the
 * listener. getUiType falls back to UIType.action_single_row when no type was given, so callers
 * always receive a non-null type. The row takes no input: it returns no view, an empty input value
 * and always reports itself fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.CustomSimpleTextButtonView.UIType;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle.Weight;

public class CustomSimpleTextButtonModel<T> extends BaseViewContainerModel {

    private T associatedDataModel;

    private OnGetContainerModelListener listener;
    private String actionTitle;
    private String actionTextColor;
    private String title;
    private String titleColor;
    private UIType uiType;
    private Weight titleStyleWeight;

    /**
     * Leaves title, titleColor, titleStyleWeight, uiType and the data model null, so getUiType
     * returns the default type for models built this way.
     */
    public CustomSimpleTextButtonModel(String actionTitle, String actionTextColor) {
        this.actionTitle = actionTitle;
        this.actionTextColor = actionTextColor;
    }

    /**
     * The weight arrives as the style parameter and is stored as titleStyleWeight; a null uiType
     * passed here still reads back as action_single_row.
     */
    public CustomSimpleTextButtonModel(T associatedDataModel, String actionTitle, String actionTextColor, String title, Weight style, UIType uiType, String titleColor) {
        this.associatedDataModel = associatedDataModel;
        this.actionTitle = actionTitle;
        this.actionTextColor = actionTextColor;
        this.title = title;
        this.titleStyleWeight = style;
        this.uiType = uiType;
        this.titleColor = titleColor;
    }

    public String getActionTextColor() {
        return actionTextColor;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public OnGetContainerModelListener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public Weight getTitleStyleWeight() {
        return titleStyleWeight;
    }

    public UIType getUiType() {
        // The stored field stays null and the default is applied on each read, so setUiType(null)
        // brings the default back.
        if (uiType == null) {
            return UIType.action_single_row;
        } else {
            return uiType;
        }
    }

    public void setActionTextColor(String actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    /**
     * Sets the action title to the current title; the argument is ignored.
     */
    public void setActionTitle(String title) {
        // Call setTitle first, because actionTitle copies the title as it is at call time:
        // setTitle("Save") followed by setActionTitle with any argument gives "Save".
        this.actionTitle = this.title;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setListener(OnGetContainerModelListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleStyleWeight(Weight titleStyleWeight) {
        this.titleStyleWeight = titleStyleWeight;
    }

    public void setUiType(UIType uiType) {
        this.uiType = uiType;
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
