/*
 * Wraps ArrayAdapter's item list with one extra row at the top. getCount adds one, and getItem,
 * getItemViewType, isEnabled and getView each ask isHeader how to treat a row. Callers that get a
 * row from a click must pass it through getItemPosition before indexing their own data, because
 * row and item positions differ by one.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * A list of strings under a header row. Row 0 is the header; row n shows the string at n - 1.
 */
public class StringAdapterWithHeader extends ArrayAdapter<String> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final String header;

    public StringAdapterWithHeader(Context context, String header) {
        super(context, android.R.layout.simple_list_item_1);
        this.header = header;
    }

    public boolean isHeader(int row) {
        return row == 0;
    }

    /**
     * The position of the string shown in the given row.
     */
    public int getItemPosition(int row) {
        // Row 3 maps to item 2; row 0 gives -1, which is not an item.
        return row - 1;
    }

    @Override
    public int getCount() {
        // An empty list still has one row, the header.
        return super.getCount() + 1;
    }

    @Override
    public String getItem(int row) {
        return isHeader(row) ? header : super.getItem(getItemPosition(row));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int row) {
        return isHeader(row) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int row) {
        return !isHeader(row);
    }

    @NonNull
    @Override
    public View getView(int row, View convertView, @NonNull ViewGroup parent) {
        // Both row kinds use the same layout, so a recycled view can come from either kind; the
        // typeface is set every time so that a header's bold does not carry over to an item.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(row));
        view.setTypeface(null, isHeader(row) ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
