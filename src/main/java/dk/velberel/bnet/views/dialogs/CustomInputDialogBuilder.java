package dk.velberel.bnet.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.velberel.bnet.R;

/**
 * Builder of a dialog with a title, a message, one input field and a progress bar that is hidden
 * until a request made from the dialog runs.
 */
public class CustomInputDialogBuilder extends AlertDialog.Builder {

	private TextView tvMessage;
	private EditText etInput;
	private ProgressBar progressBar;

	/**
	 * Both constructors end in initViews, so all fields are set before any getter can be used.
	 */
	public CustomInputDialogBuilder(Context context, String title, String message, String hint) {
		super(context);
		initViews(title, message, hint);
	}

	public CustomInputDialogBuilder(Context context, int themeResId, String title, String message, String hint) {
		super(context, themeResId);
		initViews(title, message, hint);
	}

	private void initViews(String title, String message, String hint) {
		setTitle(title);
		// Inflated without a parent; the dialog takes it in through setView.
		View mainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_input, null);
		tvMessage = mainView.findViewById(R.id.textview_input_dialog_message);
		etInput = mainView.findViewById(R.id.edittext_input_dialog_input);
		progressBar = mainView.findViewById(R.id.progressbar_input_dialog);
		tvMessage.setText(message);
		etInput.setHint(hint);
		setView(mainView);
	}

	/**
	 * What the user has typed.
	 */
	public String getInputValue() {
		return etInput.getText().toString();
	}

	public String getInputText() {
		return etInput.getText().toString();
	}

	/**
	 * Prefills the field; the cursor is put after the text.
	 */
	public void setInputText(String text) {
		etInput.setText(text);
		etInput.setSelection(etInput.getText().length());
	}

	public int getInputType() {
		return etInput.getInputType();
	}

	public void setInputType(int inputType) {
		etInput.setInputType(inputType);
	}

	/**
	 * Callers show and hide it themselves; this builder never changes its visibility.
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}
}
