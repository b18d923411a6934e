/*
 * Multi-choice picker: init supplies the option labels and a dialog title, after which tapping
 * either the summary text or the button opens a checkbox dialog. The selections array is shared
 * with the dialog, which reads it for the initial checks and writes each toggle into it at once.
 * Confirming with the positive button rewrites the summary from that array. The control starts
 * disabled and is enabled only by init.
 */
package dk.velberel.bnet.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.ArrayList;

public class MultiSelect extends RelativeLayout implements android.view.View.OnClickListener {

	private Button button;
	private final Context mContext;
	private TextView selectionTV;
	private boolean[] selections;
	private String[] strs;

	private String title;

	public MultiSelect(Context context) {
		super(context);
		mContext = context;
		View.inflate(context, R.layout.multi_select, this);
		initFields();
	}

	public MultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View.inflate(context, R.layout.multi_select, this);
		initFields();
	}

	private void initFields() {
		selectionTV = (TextView) findViewById(R.id.multi_select_tv);
		selectionTV.setOnClickListener(this);
		button = (Button) findViewById(R.id.multi_select_button);
		button.setOnClickListener(this);
		// Must follow the two findViewById calls, because the overridden setEnabled touches both
		// children.
		setEnabled(false);

		NBStyle.textView(selectionTV, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
		NBStyle.button(button, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_link);
	}

	private void openAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Passing selections gives the dialog the current checks; toggles are stored immediately,
		// so closing without the positive button keeps them but leaves the summary text unchanged.
		builder.setTitle(title).setMultiChoiceItems(strs, selections, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					selections[which] = true;
				} else {
					selections[which] = false;
				}
			}
		}).setPositiveButton(mContext.getString(R.string.playdate_activity_invite_people), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectionMade();
			}
		});

		builder.show();
	}

	private void selectionMade() {
		if (getSelectedIndicies().size() == 0) {
			selectionTV.setText(mContext.getString(R.string.playdate_activity_multiselect_nothing_selected));
		} else {
			StringBuilder sb = new StringBuilder();
			// Joins labels in index order, so options A, B, C with 0 and 2 checked give "A, C".
			for (Integer i : getSelectedIndicies()) {
				if (sb.length() > 0) {
					sb.append(", ");
					sb.append(strs[i]);
				} else {
					sb.append(strs[i]);
				}
			}
			selectionTV.setText(sb.toString());
		}
	}

	public void clearSelection() {
		// Only the summary and enabled state change; the selections array keeps its checks until
		// init runs again.
		selectionTV.setText(mContext.getString(R.string.playdate_activity_multiselect_nothing_selected));
		setEnabled(false);
	}

	public ArrayList<Integer> getSelectedIndicies() {
		ArrayList<Integer> ll = new ArrayList<Integer>();
		// Requires init first, since selections is null until then.
		for (int i = 0; i < selections.length; i++) {
			if (selections[i]) {
				ll.add(i);
			}
		}
		return ll;
	}

	public void init(String[] strings, String title) {
		strs = strings;
		this.title = title;
		selections = new boolean[strs.length];
		for (int i = 0; i < strs.length; i++) {
			selections[i] = false;
		}
		setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		openAlert();
	}

	public void setButtonText(String str) {
		button.setText(str);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		selectionTV.setEnabled(enabled);
		button.setEnabled(enabled);
	}
}
