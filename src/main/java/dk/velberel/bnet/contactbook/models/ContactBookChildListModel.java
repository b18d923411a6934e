/*
 * Gson wrapper for the child list response, holding the children under the JSON key Children and
 * the selected child's id. Both fields are boxed or nullable, so either can be null when missing
 * from the JSON.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactBookChildListModel {

    @SerializedName("SelectedChild")
    @Expose
    private Integer selectedChild;

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this model.
     */
    public List<ContactBookChildItem> getContactBookChildItems() {
        return contactBookChildItems;
    }

    public Integer getSelectedChild() {
        return selectedChild;
    }

    public void setContactBookChildItems(List<ContactBookChildItem> contactBookChildItems) {
        this.contactBookChildItems = contactBookChildItems;
    }

    public void setSelectedChild(Integer selectedChild) {
        this.selectedChild = selectedChild;
    }

    @SerializedName("Children")
    @Expose
    private List<ContactBookChildItem> contactBookChildItems = null;

    public ContactBookChildListModel() {
    }

    public ContactBookChildListModel(Integer selectedChild, List<ContactBookChildItem> contactBookChildItems) {
        super();
        this.selectedChild = selectedChild;
        this.contactBookChildItems = contactBookChildItems;
    }

}
