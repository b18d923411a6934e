/*
 * Form text field with a header; its layout, hint, length limit, prefix and per-character rules
 * come from a text input model. The model constructor and setupView run the same sequence: pick
 * and inflate the layout, fill the header and text, enable or disable the field, apply the
 * validation format, then set the input type. On each edit, the attached watcher may remove a
 * character that breaks the rule at the cursor position. Otherwise it recolours the text by
 * minimum length, auto-inserts or drops separator characters, and writes the text (or null when
 * the minimum is not met) to the model before notifying the listener.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tobiasschuerg.prefixsuffix.PrefixSuffixEditText;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.inputvalidation.CharActionType;
import dk.velberel.bnet.area.genericform.models.inputvalidation.InputCharValidationFormat;
import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.List;

public class CustomGenericTextInputView extends FormElementView {


    private final static String TAG = "TextInputView";
    private int editTextSize;
    private PrefixSuffixEditText mEtFormInput;
    private TextView mTvFormItemHeader;

    private OnGetContainerModelListener listener;
    /**
     * Holds the result of the last minimum-length check. It starts true and keeps its value
     * whenever handleSetTextColor skips the check because a length or colour is missing.
     */
    private boolean isValidated = true;
    private CustomGenericTextInputModel containerModel;


    public CustomGenericTextInputView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericTextInputView(Context context, CustomGenericTextInputModel containerModel, OnGetContainerModelListener listener) {
        super(context);
        // The model is stored before initViews so that its UI type selects the layout.
        this.containerModel = containerModel;
        this.listener = listener;
        initViews();
        setHeaderText(this.containerModel.getHeaderText());
        setInputText(this.containerModel.getInputText());
        setIsInputEnabled(this.containerModel.isReadOnly());
        setInputValidationFormat(this.containerModel.getValidationFormat());
        setInputType(this.containerModel.getInputType());
    }

    public CustomGenericTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        addEditTextListener(new CustomTextWatcher());
    }

    public CustomGenericTextInputView(Context context, String key) {
        super(context);
        initViews();
        addEditTextListener(new CustomTextWatcher());
        setHeaderText(key);
    }

    public CustomGenericTextInputView(Context context, String key, TextWatcher textWatcher) {
        super(context);
        initViews();
        setHeaderText(key);
        addEditTextListener(textWatcher);
    }

    private void addEditTextListener(TextWatcher textWatcher) {
        this.mEtFormInput.addTextChangedListener(textWatcher);
    }

    private void applyPrefix(String prefix) {
        if (prefix != null) {
            this.mEtFormInput.setPrefix(prefix);
        }
    }

    private void disableActionMode() {
        mEtFormInput.setLongClickable(false);
    }

    /**
     * Linear search that returns the first rule whose char index equals index, or null when none
     * matches. With duplicate indexes, the earliest rule in the list wins.
     */
    private InputCharValidationFormat getValidationCharByIndexAttribute(int index, List<InputCharValidationFormat> inputCharAttributes) {
        for (InputCharValidationFormat inputCharAttribute : inputCharAttributes) {
            if (inputCharAttribute.getCharIndex() == index) {
                return inputCharAttribute;
            }
        }
        return null;
    }

    /**
     * selectionStart is the index of the character just typed (cursor minus one), and the bound
     * size - 1 leaves room for a rule after it. When the text grew and the rule at the next index
     * is an Insert with a char, that char is appended. Example with rules Validate(0),
     * Validate(1), Insert "-"(2): typing "12" gives selectionStart 1, the rule at 2 inserts, and
     * the text becomes "12-".
     */
    private void handleAutoInputs(Editable s, String beforeTextChanged, int selectionStart) {
        if (isUsingInputCharValidation()) {
            List<InputCharValidationFormat> inputCharAttributes = containerModel.getValidationFormat().getInputCharValidationFormats();
            if (inputCharAttributes != null) {
                if (selectionStart >= 0 && selectionStart < inputCharAttributes.size() - 1) {
                    String currentText = s.toString();
                    String previousText = beforeTextChanged;
                    if (currentText.length() > previousText.length()) {
                        // Adding new chars
                        InputCharValidationFormat inputCharValidation = getValidationCharByIndexAttribute(selectionStart + 1, inputCharAttributes);
                        if (inputCharValidation != null) {
                            if (inputCharValidation.getCharActionType().equals(CharActionType.Insert)) {
                                if (inputCharValidation.getInsertChar() != null) {
                                    // Changing the Editable here makes the framework call
                                    // afterTextChanged again for the appended text.
                                    s.append(inputCharValidation.getInsertChar());
                                }
                            }
                        }
                    } else {
                        // Deleting some chars
                        InputCharValidationFormat inputCharValidation = getValidationCharByIndexAttribute(selectionStart + 1, inputCharAttributes);
                        if (inputCharValidation != null) {
                            if (inputCharValidation.getCharActionType().equals(CharActionType.Insert)) {
                                // With the rules above, backspacing "12-" leaves "12" and
                                // selectionStart 1. Since the rule at index 2 is an Insert, the
                                // last character is removed too, leaving "1".
                                int l = mEtFormInput.getText().length();
                                if (l > 0) {
                                    mEtFormInput.getText().delete(l - 1, l);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only when max length, min length and both colours are set; the colours are hex strings
     * without '#'. Example: with minLength 4, the text "123" shows the failed colour and sets
     * isValidated false, so the watcher stores null as the model's input text. The length includes
     * any auto-inserted characters.
     */
    private void handleSetTextColor() {
        if (containerModel.getValidationFormat() != null) {
            if (containerModel.getValidationFormat().getMaxLength() != null) {
                if (containerModel.getValidationFormat().getFailedValidationColor() != null &&
                        containerModel.getValidationFormat().getSuccessfulValidationColor() != null) {
                    if (containerModel.getValidationFormat().getMinLength() != null) {
                        int minLength = containerModel.getValidationFormat().getMinLength();
                        String failedValidationColor = containerModel.getValidationFormat().getFailedValidationColor();
                        String successfulValidationColor = containerModel.getValidationFormat().getSuccessfulValidationColor();

                        if (mEtFormInput.length() < minLength) {
                            mEtFormInput.setTextColor(Color.parseColor("#" + failedValidationColor));
                            isValidated = false;

                        } else {
                            mEtFormInput.setTextColor(Color.parseColor("#" + successfulValidationColor));
                            isValidated = true;

                        }
                    }
                }
            }
        }
    }

    private void initViews() {
        int layoutId = R.layout.form_input_view;
        // When containerModel is set, its UI type picks the layout. Without a model, and for every
        // UI type other than single_row, the default layout is used.
        if (containerModel != null) {
            switch (containerModel.getUiType()) {
                case single_row:
                    layoutId = R.layout.form_input_view_single_row;
                    break;
            }
        }
        // removeAllViews lets setupView re-inflate an existing view. The old EditText, along with
        // any watcher attached to it, is replaced by a fresh one.
        removeAllViews();
        inflate(getContext(), layoutId, this);
        mEtFormInput = findViewById(R.id.edittext_form_input);
        mTvFormItemHeader = findViewById(R.id.textview_header_form_input_view);
        mEtFormInput.setHintTextColor(getResources().getColor(R.color.generic_form_placeholder_text));
        mEtFormInput.setBackground(null);
        mEtFormInput.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
        NBStyle.textView(mEtFormInput, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(mTvFormItemHeader, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    /**
     * True only for a non-empty per-character rule list. The hint, the forced input type,
     * auto-insertion and the per-character checks all depend on it.
     */
    private boolean isUsingInputCharValidation() {
        return containerModel.getValidationFormat() != null && containerModel.getValidationFormat().getInputCharValidationFormats() != null
                && containerModel.getValidationFormat().getInputCharValidationFormats().size() > 0;
    }

    /**
     * setText fires the text watchers again on the shortened text, and the cursor is then moved to
     * the end.
     */
    private void removeLastChar() {
        String str = mEtFormInput.getText().toString();
        mEtFormInput.setText(str.substring(0, str.length() - 1));
        mEtFormInput.setSelection(mEtFormInput.getText().length());
    }

    private void setInputText(String text) {
        mEtFormInput.setText(text);
    }

    /**
     * With per-character rules, the given type is ignored in favour of plain text; the
     * Numeric/NonNumeric checks in the watcher then filter the characters.
     */
    public void setInputType(int inputType) {
        if(isUsingInputCharValidation())
            this.mEtFormInput.setInputType(InputType.TYPE_CLASS_TEXT);
        else
            this.mEtFormInput.setInputType(inputType);

        // The field is multi-line only when the model's input type equals
        // TYPE_TEXT_FLAG_MULTI_LINE exactly. The model value is read here, not the argument, so a
        // combined value such as TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE stays single-line.
        Boolean singleLine = containerModel.getInputType() == InputType.TYPE_TEXT_FLAG_MULTI_LINE ? false : true ;
        this.mEtFormInput.setSingleLine(singleLine);
    }

    /**
     * Applied only when a format exists. Disabling long clicks keeps the copy/paste selection menu
     * from opening, and the initial text is coloured before the hint, length filter and prefix are
     * set.
     */
    private void setInputValidationFormat(InputFieldValidationFormat inputValidationFormat) {
        if (inputValidationFormat != null) {
            // Keep the cursor at the end of the text when the field is clicked
            this.mEtFormInput.setOnClickListener(view -> mEtFormInput.setSelection(mEtFormInput.getText().length()));

            disableActionMode();
            handleSetTextColor();
            setupEditTextHint(inputValidationFormat.getInputCharValidationFormats());
            setupEditTextLength(inputValidationFormat.getMaxLength());
            applyPrefix(inputValidationFormat.getInsertPrefix());
        }
    }

    /**
     * The argument is the model's read-only flag. True disables the field; false enables it and
     * attaches the watcher that writes edits back to the model.
     */
    private void setIsInputEnabled(boolean isEnabled) {
        this.mEtFormInput.setEnabled(!isEnabled);
        if (!isEnabled) {
            addEditTextListener(new CustomTextWatcher());
        }
    }

    /**
     * The hint is built in list order: each Insert rule adds its char and each Validate rule adds
     * "x". Example: Validate, Validate, Insert "-", Validate, Validate gives "xx-xx".
     */
    private void setupEditTextHint(List<InputCharValidationFormat> inputCharAttributes) {
        if (isUsingInputCharValidation()) {
            StringBuilder hintBuilder = new StringBuilder();
            for (InputCharValidationFormat inputCharValidation : inputCharAttributes) {
                if (inputCharValidation.getCharActionType().equals(CharActionType.Insert)) {
                    if (inputCharValidation.getInsertChar() != null) {
                        hintBuilder.append(inputCharValidation.getInsertChar());
                    }
                } else if (inputCharValidation.getCharActionType().equals(CharActionType.Validate)) {
                    hintBuilder.append("x");
                }
            }
            mEtFormInput.setHint(hintBuilder.toString());
        }
    }

    /**
     * Replaces any existing input filters with a single length filter. The limit also counts
     * auto-inserted characters.
     */
    private void setupEditTextLength(Integer maxLength) {
        if (maxLength != null) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            mEtFormInput.setFilters(filterArray);
        }
    }

    /**
     * Looks up the rule at selectionStart and checks the last character of the whole text against
     * it. Numeric rejects non-digits, NonNumeric rejects digits, and other kinds accept anything.
     * Example: with Numeric rules at 0 and 1, typing "1a" gives selectionStart 1, and 'a' is not a
     * digit, so the result is true.
     */
    private boolean shouldIgnoreLastInput(int selectionStart) {

        Boolean shouldIgnore = false;

        if (isUsingInputCharValidation()) {
            List<InputCharValidationFormat> inputCharAttributes = containerModel.getValidationFormat().getInputCharValidationFormats();
            if (inputCharAttributes != null) {
                // Unlike in handleAutoInputs, the bound here is size, so the rule at the last
                // index is checked too.
                if (selectionStart >= 0 && selectionStart < inputCharAttributes.size()) {

                    InputCharValidationFormat inputCharValidation = getValidationCharByIndexAttribute(selectionStart, inputCharAttributes);

                    String atual_text = mEtFormInput.getText().toString();

                    Character c = atual_text.charAt(atual_text.length() - 1);

                    switch (inputCharValidation.getCharInputIndex()) {
                        case Numeric:
                            // Character.isDigit accepts any Unicode decimal digit, not only ASCII
                            // 0-9.
                            if (!Character.isDigit(c)) {
                                // Its not Numeric --> delete this char

                                shouldIgnore = true;
                            }

                            break;

                        case NonNumeric:
                            if (Character.isDigit(c)) {
                                // Its Numeric --> delete this char
                                shouldIgnore = true;

                            }
                            break;
                    }
                }
            }
        }
        return shouldIgnore;

    }

    @Override
    @NonNull
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    /**
     * With a model, the text is first stored in it and the model's value is shown. Without one,
     * the argument is shown directly.
     */
    public void setHeaderText(String text) {
        if (containerModel != null) {
            containerModel.setHeaderText(text);
        }
        mTvFormItemHeader.setText(containerModel != null ? containerModel.getHeaderText() : text);
    }

    /**
     * Like any edit, this fires the attached text watchers.
     */
    public void setText(String text) {
        mEtFormInput.setText(text);
    }

    public class CustomTextWatcher implements TextWatcher {
        public String beforeTextChanged = "";
        public String afterTextChanged = "";
        public String onTextChanged = "";
        /**
         * Snapshot taken when the watcher is created and refreshed in beforeTextChanged.
         * handleAutoInputs compares its length with the new text to tell insertions from
         * deletions.
         */
        public String previousText = mEtFormInput.getText().toString();

        private CustomTextWatcher() {

        }

        @Override
        public void afterTextChanged(Editable editable) {


            // Subtracting one turns the cursor position after an insert into the index of the
            // character just typed; for example, cursor 3 after typing the third char gives 2.
            int selectionStart = mEtFormInput.getSelectionStart() - 1;
            if (shouldIgnoreLastInput(selectionStart)) {
                removeLastChar();
            } else {
                handleSetTextColor();
                handleAutoInputs(editable, previousText, selectionStart);
                // The listener hears about every accepted edit. The model gets the text only while
                // the minimum length is met, and null otherwise.
                if (isValidated) {
                    containerModel.setInputText(editable.toString());
                    listener.onContainerModelGet(containerModel);
                } else {
                    containerModel.setInputText(null);
                    listener.onContainerModelGet(containerModel);
                }
            }
            afterTextChanged = mEtFormInput.getText().toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextChanged = mEtFormInput.getText().toString();
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextChanged = mEtFormInput.getText().toString();
        }
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
        // Runs the same sequence as the model constructor, and each call re-inflates the layout.
        if (containerModel instanceof CustomGenericTextInputModel) {
            this.containerModel = (CustomGenericTextInputModel) containerModel;
            initViews();
            setHeaderText(this.containerModel.getHeaderText());
            setInputText(this.containerModel.getInputText());
            setIsInputEnabled(this.containerModel.isReadOnly());
            setInputValidationFormat(this.containerModel.getValidationFormat());
            setInputType(this.containerModel.getInputType());
        }
    }
}
