/*
 * List preference whose dialog is a custom layout with a styled title and a single-choice radio
 * list, where tapping an entry commits it at once. The constructor reads the theme attribute and
 * wraps the context, so getContext and every view inflated from it use that theme. onItemClick
 * records the tapped index and fires the positive button, and onDialogClosed saves the value at
 * that index.
 */
package dk.velberel.bnet.models;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.style.NBStyle;

public class ThemedListPreference extends ListPreference implements AdapterView.OnItemClickListener {

	/**
	 * The only attribute read in the constructor; index 0 of the TypedArray corresponds to it.
	 */
	private static int[] ATTRS = {
			android.R.attr.theme
	};

	/**
	 * -1 means no entry has been tapped since the last close.
	 */
	private int mClickedDialogEntryIndex = -1;
	private ContextThemeWrapper mContextWrapper;
	private CharSequence mDialogTitle;

	public ThemedListPreference(Context context) {
		this(context, null);
	}

	public ThemedListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
		// 0 when no theme attribute is given.
		int theme = ta.getResourceId(0, 0);
		mContextWrapper = new ContextThemeWrapper(context, theme);
		ta.recycle();
	}

	/**
	 * Overridden so the context the preference hands out, including the one used to inflate the
	 * dialog view, carries the wrapped theme.
	 */
	@Override
	public Context getContext() {
		return mContextWrapper;
	}

	@Override
	public View onCreateDialogView() {
		final Context context = getContext();

		View root = View.inflate(context, R.layout.dialog_settings_updatetime, null);

		mDialogTitle = getDialogTitle();
		if (mDialogTitle == null) {
			// Set dialog title to preference title
			mDialogTitle = getTitle();
		}
		TextView title = (TextView) root.findViewById(R.id.dialog_title);
		title.setText(mDialogTitle);
		NBStyle.textView(title, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

		ListView list = (ListView) root.findViewById(android.R.id.list);

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, R.layout.btn_radio, getEntries()) {
			@Override
			public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				TextView textView = (TextView) super.getView(position, convertView, parent);
				NBStyle.textView(textView, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
				return textView;
			}

			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				TextView textView = (TextView) super.getView(position, convertView, parent);
				NBStyle.textView(textView, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
				return textView;
			}
		};
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Pre-checks the stored value; findIndexOfValue gives -1 when the value is not among the
		// entry values.
		list.setItemChecked(findIndexOfValue(getValue()), true);
		list.setOnItemClickListener(this);

		return root;
	}

	/**
	 * Acts as an OK press on a single tap, so the choice is committed before the dialog closes.
	 * The parent class commits only its own private index, so onDialogClosed commits this one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mClickedDialogEntryIndex = position;
		onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
		getDialog().dismiss();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only a tapped entry takes this path; a positive close without a tap, or a negative
		// close, goes to the parent class.
		if (positiveResult && mClickedDialogEntryIndex >= 0) {
			String value = getEntryValues()[mClickedDialogEntryIndex].toString();
			// callChangeListener lets a listener veto the new value before it is stored.
			if (callChangeListener(value)) {
				setValue(value);
			}
		} else {
			super.onDialogClosed(positiveResult);
		}
		// Reset so a later dialog does not reuse a stale index.
		mClickedDialogEntryIndex = -1;
	}
}
