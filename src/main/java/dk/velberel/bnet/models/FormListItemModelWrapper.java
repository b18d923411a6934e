package dk.velberel.bnet.models;

import androidx.annotation.Nullable;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;

import java.io.Serializable;

/**
 * A row of a grouped form list: either a header showing a state's title, or an item of that state.
 */
public class FormListItemModelWrapper implements Serializable {
    private final String stateString;
    /**
     * This is null for a header row, which shows only stateString.
     */
    @Nullable
    private final FormListItemModel item;
    /**
     * Header rows are told apart by this flag, not by item being null, so keep the two consistent.
     */
    private final boolean isHeader;

    public FormListItemModelWrapper(String stateString, @Nullable FormListItemModel item, boolean isHeader) {
        this.stateString = stateString;
        this.item = item;
        this.isHeader = isHeader;
    }

    public String getStateString() {
        return stateString;
    }

    @Nullable
    public FormListItemModel getItem() {
        return item;
    }

    public boolean isHeader() {
        return isHeader;
    }
}
