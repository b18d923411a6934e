/*
 * Pairs a header label with an editable text box, both inflated from one layout and given the same
 * light, normal-size text style. Constructors call initViews before anything else, because the
 * header, input type and watcher setters act on the fields it assigns. Callers read the typed
 * value through getInputText or watch edits with a TextWatcher.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomFormTextInputView extends RelativeLayout {
	private TextView mTvFormItemHeader;
	private EditText mEtFormInput;

	public CustomFormTextInputView(Context context) {
		super(context);
		initViews();
	}

	public CustomFormTextInputView(Context context, String header) {
		super(context);
		initViews();
		setHeaderText(header);
	}

	public CustomFormTextInputView(Context context, String header, TextWatcher watcher) {
		super(context);
		initViews();
		setHeaderText(header);
		addEditTextListener(watcher);
	}

	public CustomFormTextInputView(Context context, String header, int inputType) {
		super(context);
		initViews();
		setHeaderText(header);
		setInputType(inputType);
	}

	public CustomFormTextInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.form_input_view, this);
		mEtFormInput = (EditText) findViewById(R.id.edittext_form_input);
		mTvFormItemHeader = (TextView) findViewById(R.id.textview_header_form_input_view);

		// Remove the underline from the input text.
		mEtFormInput.setPaintFlags(
			mEtFormInput.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		NBStyle.textView(mEtFormInput, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
		NBStyle.textView(mTvFormItemHeader, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
	}

	public EditText getFormInputView() {
		return mEtFormInput;
	}

	public String getInputText() {
		return mEtFormInput.getText().toString();
	}

	public void setInputType(int type) {
		mEtFormInput.setInputType(type);
	}

	/**
	 * Adds rather than replaces, so calling setInputWatcher twice leaves both watchers attached,
	 * and each is notified on every edit.
	 */
	private void addEditTextListener(TextWatcher watcher) {
		mEtFormInput.addTextChangedListener(watcher);
	}

	public void setInputWatcher(TextWatcher watcher) {
		addEditTextListener(watcher);
	}

	public void setHeaderText(String header) {
		mTvFormItemHeader.setText(header);
	}

    /**
     * Writes into the editable input, not the header label. As with any EditText text change,
     * attached TextWatchers are notified.
     */
    public void setText(String headerText) {
        mEtFormInput.setText(headerText);
    }
}
