/*
 * Models a dropdown field whose options come from an insertion-ordered string-to-string map and
 * whose current choice is held as a Pair. The constructors take the map and optionally a header
 * text; the chosen entry is set later through setSelectedEntry. getInputValue yields the first
 * element of the chosen Pair, or an empty string when nothing is chosen or that element is empty.
 * isRequiredfulfilled only checks that some entry is set. Separate key and value lists and a
 * placeholder value are held next to the map, but nothing here derives them from it.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

import java.util.LinkedHashMap;
import java.util.List;

public class CustomGenericFormSpinnerModel<T> extends BaseViewContainerModel {

    private T associatedDataModel;
    private String placeholderValue;
    private List<String> keyList;
    private List<String> valueList;
    private String headerText;
    // used to check against validation method
    private Pair<String, String> selectedEntry;
    // data-source needed for initializing view
    private LinkedHashMap<String, String> keyValueMap;

    public CustomGenericFormSpinnerModel(LinkedHashMap<String, String> keyValueMap) {
        this.keyValueMap = keyValueMap;
    }

    public CustomGenericFormSpinnerModel(LinkedHashMap<String, String> keyValueMap, String headerText) {
        this.keyValueMap = keyValueMap;
        this.headerText = headerText;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getHeaderText() {
        return headerText;
    }

    @Override
    public String getInputValue() {
        if (this.getSelectedEntry() == null) {
            return "";
        }
        // Uses the Pair's first element, not the second: for a selection Pair("2", "Blue") the
        // input value is "2", and a null or empty first element becomes "".
        return TextUtils.isEmpty(this.getSelectedEntry().first) ? "" : this.getSelectedEntry().first;
    }

    public List<String> getKeyList() {
        return keyList;
    }

    public LinkedHashMap<String, String> getKeyValueMap() {
        return keyValueMap;
    }

    public String getPlaceholderValue() {
        return placeholderValue;
    }

    public Pair<String, String> getSelectedEntry() {
        return selectedEntry;
    }

    public List<String> getValueList() {
        return valueList;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // Only a null selection counts as unfilled, so a Pair whose first element is empty still
        // passes here while getInputValue returns "" for it.
        if (this.selectedEntry == null) {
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

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public void setKeyValueMap(LinkedHashMap<String, String> keyValueMap) {
        this.keyValueMap = keyValueMap;
    }

    public void setPlaceholderValue(String placeholderValue) {
        this.placeholderValue = placeholderValue;
    }

    public void setSelectedEntry(Pair<String, String> selectedEntry) {
        this.selectedEntry = selectedEntry;
    }

    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }
}
