/*
 * Supplies suggestions of PostAddress entries whose EmailName starts with the typed text, ignoring
 * case. The constructor keeps a copy of the starting list in itemsAll. Filtering always searches
 * that copy, while publishResults replaces the adapter's visible contents, so narrowing the
 * results never shrinks what later searches can find. getView binds each visible entry into a
 * PostAddressItemView, reusing the recycled view when one is passed in.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import dk.velberel.bnet.models.PostAddress;

import java.util.ArrayList;

public class PostAddressAdapter extends ArrayAdapter<PostAddress> {

    private final Context mContext;
    private final ArrayList<PostAddress> items, itemsAll, suggestions;
    private final int viewResourceId;

    public PostAddressAdapter(Context context, int viewResourceId, ArrayList<PostAddress> items) {
        super(context, viewResourceId, items);
        this.mContext = context;
        this.items = items;
        // The copy is taken before any filtering, because clear() and add() in publishResults edit
        // the passed list, which ArrayAdapter keeps as its own backing list.
        this.itemsAll = (ArrayList<PostAddress>) items.clone();
        this.suggestions = new ArrayList<>();
        this.viewResourceId = viewResourceId;
    }

    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Searches itemsAll, so it finds an address even when the current filter hides it; it returns
     * the first exact, case-sensitive EmailName match, or null.
     */
    public PostAddress getItem(String emailName) {
        for (PostAddress adr : itemsAll) {
            if (adr.EmailName.equals(emailName)) {
                return adr;
            }
        }
        return null;
    }

    public Filter nameFilter = new Filter() {
        // The text field shows the chosen suggestion's EmailName.
        public String convertResultToString(Object resultValue) {
            return ((PostAddress) resultValue).EmailName;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lowercased, so "an" matches "Anna" and "andreas". A null constraint
            // yields empty results with count 0.
            if (constraint != null) {
                // The same suggestions list is reused as a work list, so it is cleared here rather
                // than reallocated; results get their own copy.
                suggestions.clear();
                for (PostAddress adr : itemsAll) {
                    if (adr.EmailName.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(adr);
                    }
                }
                FilterResults filterResults = new FilterResults();
                // The next filtering pass clears suggestions, which could happen while these
                // results are still being published.
                filterResults.values = new ArrayList<>(suggestions);
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<PostAddress> filteredList = (ArrayList<PostAddress>) results.values;
            // With count 0 the visible list is left as it was, so a prefix with no match keeps the
            // previous suggestions on screen.
            if (results.count > 0) {
                clear();
                for (PostAddress PostAddressAdress : filteredList) {
                    add(PostAddressAdress);
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PostAddressItemView pai;

        if (convertView == null) {
            pai = new PostAddressItemView(mContext);
        }
        else {
            pai = (PostAddressItemView) convertView;
        }

        // This is ArrayAdapter's positional getItem, which reads the filtered visible list rather
        // than itemsAll.
        PostAddress pa = getItem(position);
        pai.init(pa);

        return pai;

    }

}
