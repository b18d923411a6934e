/*
 * Model for the filter row in a list: it records whether the row is enabled and forwards filter
 * text to a listener set by its owner. The ListItem methods return fixed values: id 0, null dates,
 * compareTo 0 and type FILTERFIELD.
 */
package dk.velberel.bnet.sharedmenu;

import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;

public class FilterDataItem implements ListItem, Serializable {
    private boolean enabled = false;
    private FilterListener filterListener;

    public interface FilterListener {
        void filter(String filterString);
    }

    /**
     * Does nothing until setFilterListener has been called.
     */
    public void filter(String filterString) {
        if (filterListener != null) {
            filterListener.filter(filterString);
        }
    }

    @Override
    public int compareTo(Object o) {
        // Always 0, so sorting treats this item as equal to every other.
        return 0;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public Date getFrom() {
        return null;
    }

    @Override
    public Date getUntil() {
        return null;
    }

    @Override
    public type getType() {
        return type.FILTERFIELD;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }
}
