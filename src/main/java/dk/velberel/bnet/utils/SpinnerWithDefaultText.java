/*
 * Puts a wrapper adapter between the spinner and the caller's adapter, so the closed spinner can
 * show a prompt text instead of an item. The hasSelection flag is shared state: setAdapter clears
 * it and each setSelection sets it. It decides both what PromptAdapter.getView draws and whether
 * the wrapped listener passes selections on. refresh makes the spinner redraw by firing the
 * wrapper's own observable, which reaches the spinner because observers are registered with the
 * wrapper and the inner adapter alike. Without an adapter, setLayout and setPrompt only store
 * their values.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that shows its prompt until an item is chosen (by the user or by setSelection).
 * Until then getSelectedItem is null and no selection is reported to the listener.
 */
public class SpinnerWithDefaultText extends AppCompatSpinner {
    /**
     * Layout inflated for the prompt; getView casts it, so it needs a TextView at its root.
     */
    private int defaultLayout = android.R.layout.simple_spinner_item;
    private CharSequence defaultText = "";
    private boolean hasSelection = false;
    private PromptAdapter promptAdapter;
    /**
     * The caller's listener, kept so that afterSelection can report a selection the spinner itself
     * would not report.
     */
    private OnItemSelectedListener listener;

    public SpinnerWithDefaultText(Context context) {
        super(context);
    }

    public SpinnerWithDefaultText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerWithDefaultText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout (a TextView at its root) the prompt is shown in.
     */
    public void setLayout(int layoutRes) {
        defaultLayout = layoutRes;
        refresh();
    }

    @Override
    public void setPrompt(CharSequence prompt) {
        super.setPrompt(prompt);
        // A null prompt is stored as an empty text.
        defaultText = prompt != null ? prompt : "";
        refresh();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A new adapter always starts on the prompt, even though the spinner places its position
        // on the first item when the adapter has items.
        hasSelection = false;
        promptAdapter = adapter != null ? new PromptAdapter(adapter) : null;
        super.setAdapter(promptAdapter);
    }

    @Override
    public void setSelection(int position) {
        boolean wasShowingPrompt = !hasSelection;
        // Compared before the call, because afterwards the position is always the new one.
        // Example: a fresh adapter sits at position 0 behind the prompt, so setSelection(0)
        // changes no position and the spinner sends no event.
        boolean unchanged = position == super.getSelectedItemPosition();
        // Set first, so any selection event the spinner raises from here on is no longer filtered
        // out by the wrapped listener.
        hasSelection = true;
        super.setSelection(position);
        afterSelection(wasShowingPrompt, unchanged, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean wasShowingPrompt = !hasSelection;
        boolean unchanged = position == super.getSelectedItemPosition();
        hasSelection = true;
        super.setSelection(position, animate);
        afterSelection(wasShowingPrompt, unchanged, position);
    }

    /**
     * Choosing the item that was already under the prompt changes no position, so the spinner
     * would neither redraw nor report it; both are done here.
     */
    private void afterSelection(boolean wasShowingPrompt, boolean unchanged, int position) {
        if (wasShowingPrompt) {
            refresh();
            // Only the unchanged case is reported here, because a real change of position reaches
            // the caller through the wrapped listener. Negative positions such as INVALID_POSITION
            // are skipped.
            if (unchanged && listener != null && position >= 0) {
                listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
            }
        }
    }

    @Override
    public Object getSelectedItem() {
        // While the prompt shows, the spinner still has a current position; returning null hides
        // that item, so callers see no choice.
        return hasSelection ? super.getSelectedItem() : null;
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        this.listener = listener;
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        // The spinner reports the first item on its own after an adapter is set; this wrapper
        // drops such reports until hasSelection is true, while onNothingSelected is always passed
        // on.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (hasSelection) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    private void refresh() {
        if (promptAdapter != null) {
            promptAdapter.notifyChanged();
        }
    }

    /**
     * Shows the prompt in place of the selected item while nothing is chosen; the list of choices
     * is the given adapter's.
     */
    private class PromptAdapter implements SpinnerAdapter {
        private final SpinnerAdapter inner;
        private final DataSetObservable observable = new DataSetObservable();

        PromptAdapter(SpinnerAdapter inner) {
            this.inner = inner;
        }

        void notifyChanged() {
            observable.notifyChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The tag marks a view inflated here as a prompt, so it can be told apart from the
            // inner adapter's own views.
            boolean isPromptView = convertView != null && convertView.getTag() == PromptAdapter.this;
            if (!hasSelection) {
                TextView view = isPromptView ? (TextView) convertView
                        : (TextView) LayoutInflater.from(getContext()).inflate(defaultLayout, parent, false);
                view.setTag(PromptAdapter.this);
                view.setText(defaultText);
                return view;
            }
            // A recycled prompt view is replaced with null, so the inner adapter inflates its own
            // layout instead of getting the prompt's.
            return inner.getView(position, isPromptView ? null : convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down always lists the real items, so a choice can be made while the prompt
            // is showing.
            return inner.getDropDownView(position, convertView, parent);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers join both the local observable, which refresh fires, and the inner
            // adapter, so changes from either side redraw the spinner; unregistering mirrors this.
            observable.registerObserver(observer);
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
            inner.unregisterDataSetObserver(observer);
        }
    }
}
