/*
 * Adapts the settings header list for a list view and sorts each header into one of two row kinds
 * by whether it has a fragment or an intent. getItemViewType, isEnabled and getView all decide
 * through isCategory, so for every position the row kind, whether it can be tapped and the layout
 * it is drawn in agree.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceActivity.Header;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Lists the settings headers: a header that opens nothing is shown as the title of a category,
 * the others as rows under it.
 */
public class PreferenceHeaderAdapter extends ArrayAdapter<Header> {
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_HEADER = 1;

    public PreferenceHeaderAdapter(Context context, List<Header> headers) {
        super(context, 0, headers);
    }

    private static boolean isCategory(Header header) {
        return header.fragment == null && header.intent == null;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds, matching the two constants from getItemViewType, so the list only hands
        // getView a recycled view of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isCategory(getItem(position)) ? TYPE_CATEGORY : TYPE_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled row by row, which keeps category titles from being
        // tapped.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isCategory(getItem(position));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Header header = getItem(position);
        boolean category = isCategory(header);
        // A recycled view is reused as it is, because the view-type split means it was inflated
        // from the same layout a fresh view would use.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(
                category ? android.R.layout.preference_category : android.R.layout.simple_list_item_1, parent, false));
        view.setText(header.getTitle(getContext().getResources()));
        if (category) {
            view.setTypeface(null, Typeface.BOLD);
        }
        return view;
    }
}
