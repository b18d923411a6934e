package dk.velberel.bnet.sharedmenu;

import dk.velberel.bnet.models.ListItem;

import java.util.Date;

/**
 * A history row that only shows a line of text.
 */
public class TextItem implements ListItem {
    private final String text;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Text rows keep their place when the list is sorted.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }

    @Override
    public int getId() {
        // Text rows carry no id, and their from and until dates are always null.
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
        return type.TEXT;
    }
}
