/*
 * List row holding a filter text field and a button that clears it. init binds a FilterDataItem.
 * When the item is enabled, each text change that differs from the last seen text is passed to
 * FilterDataItem.filter, and the clear button empties the field, which sends an empty string in
 * turn. When the item is disabled, both controls are turned off. The watcher is swapped on every
 * bind, so a reused row never reports to an earlier item. The row takes no part in swiping.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.IDualTouch;

public class FilterItem extends HistoryItemView implements IDualTouch {
    private final Context mContext;
    private final EditText filterView;
    private final ImageView cancel;

    /**
     * Last text sent to the filter; onTextChanged compares against it to drop repeated values.
     */
    private String lastString;
    private TextWatcher textWatcher;

    public FilterItem(View itemView, Context context) {
        super(itemView, context);
        mContext = context;
        filterView = itemView.findViewById(R.id.history_filter_text);
        cancel = itemView.findViewById(R.id.history_filter_image);
        style();
    }

    @Override
    public void init(ListItem listItem) {
        // The cast fails for any ListItem other than FilterDataItem. A null item only removes the
        // old watcher and leaves the controls as they were.
        final FilterDataItem fdi = ((FilterDataItem) listItem);
        // Reset so that the first change after a rebind is always sent, whatever text the reused
        // field already held.
        lastString = "";
        if (textWatcher != null) {
            filterView.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
        if (fdi != null) {
            if (fdi.isEnabled()) {
                filterView.setEnabled(true);
                filterView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                cancel.setEnabled(true);

                // A new watcher is added on every enabled bind; the previous watcher is removed first.
                filterView.addTextChangedListener(textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Example: typing "a" then "ab" sends "a" and then "ab"; a change event
                        // that leaves the text at "ab" sends nothing.
                        if (!s.toString().equals(lastString)) {
                            lastString = s.toString();
                            fdi.filter(lastString);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing fires onTextChanged with "", which runs the filter with an
                        // empty string unless the field was already empty.
                        filterView.setText("");
                    }
                });
            } else {
                filterView.setEnabled(false);
                cancel.setEnabled(false);
            }
        }
    }

    private void style() {
        NBStyle.textView(filterView, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }
}
