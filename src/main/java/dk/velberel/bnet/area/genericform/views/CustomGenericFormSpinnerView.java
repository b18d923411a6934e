/*
 * A form picker that keeps the real Spinner hidden and shows the chosen label in a placeholder
 * TextView; tapping anywhere on the view opens the spinner's dropdown. The model's LinkedHashMap
 * supplies labels in insertion order. setMapItems copies the map's keys and values into parallel
 * lists on the model, so a spinner position maps back to a key. The inputType flag tells
 * onItemSelected whether a selection came from the user or from code. A user selection is stored
 * in the model and fires the model's change callback, while a code selection only repaints the
 * placeholder. Only the model constructor registers this view as the spinner's selection listener.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CustomGenericFormSpinnerView extends RelativeLayout implements AdapterView.OnItemSelectedListener {

    private CustomGenericFormSpinnerModel<?> containerModel;
    private TextView mTvHeader;
    private Spinner mSpinner;
    private TextView mTvPlaceholder;
    /**
     * Starts as AUTO. A tap sets it to USER before opening the dropdown, and
     * setCurrentSelectedItem sets it back to AUTO. Nothing else resets it, so it stays USER after
     * the first tap.
     */
    private FormViewInputChangeType inputType = FormViewInputChangeType.AUTO;


    public CustomGenericFormSpinnerView(Context context, String header) {
        super(context);
        initViews();
        setHeaderText(header);
    }

    public CustomGenericFormSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Order matters here. The model is stored before initViews so the placeholder text can be
     * read, and setMapItems fills the key list before setCurrentSelectedItem searches it.
     */
    public CustomGenericFormSpinnerView(Context context, CustomGenericFormSpinnerModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        initViews();
        setHeaderText(containerModel.getHeaderText());
        setMapItems(containerModel.getKeyValueMap());
        setCurrentSelectedItem(containerModel.getSelectedEntry());
        setSpinnerEnabledStatus(containerModel.isReadOnly());
        // Any selection callback delivered before a user tap arrives with inputType AUTO, so it
        // only repaints the placeholder.
        mSpinner.setOnItemSelectedListener(this);
    }

    public CustomGenericFormSpinnerView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.form_spinner_view, this);
        mTvHeader = (TextView) findViewById(R.id.textview_header_form_spinner_view);
        mSpinner = (Spinner) findViewById(R.id.spinner_form);
        // INVISIBLE, unlike GONE, keeps the spinner in the layout while the placeholder shows the
        // value.
        mSpinner.setVisibility(View.INVISIBLE);

        mTvPlaceholder = (TextView) findViewById(R.id.textview_picker_placeholder);
        // Reads the model; constructors that leave it null keep the layout's placeholder text.
        if (containerModel != null) {
            mTvPlaceholder.setText(containerModel.getPlaceholderValue());
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A read-only spinner is disabled, so taps do nothing and inputType stays as it
                // was.
                if (!mSpinner.isEnabled()) {
                    return;
                }
                inputType = FormViewInputChangeType.USER;
                mSpinner.performClick();
            }
        });
    }

    private void setCurrentSelectedItem(Pair<String, String> selectedPair) {
        if (selectedPair != null) {
            // -1 marks no match. For example, keys [a, b, c] and a selected key b give position 1.
            // Keys come from a map's keySet, so at most one index matches.
            int selectedPos = -1;
            for (int i = 0; i < containerModel.getKeyList().size(); i++) {
                if (containerModel.getKeyList().get(i).equals(selectedPair.first)) {
                    selectedPos = i;
                }
            }
            // An unknown key leaves the spinner at its default position.
            if (selectedPos != -1) {
                inputType = FormViewInputChangeType.AUTO;
                mSpinner.setSelection(selectedPos);
            }
        }
    }

    private void setHeaderText(String header) {
        mTvHeader.setText(header);
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    private void setMapItems(LinkedHashMap<String, String> items) {
        ArrayList<String> valueList = new ArrayList<>(items.values());
        ArrayList<String> keyList = new ArrayList<>(items.keySet());
        // Both lists come from the same map in the same iteration order, so index i names one
        // entry in each. For example, {x=One, y=Two} gives keys [x, y] and values [One, Two], and
        // position 1 resolves to y.
        containerModel.setKeyList(keyList);
        containerModel.setValueList(valueList);
        setSpinnerValues(valueList);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String key;
        String value;
        if (inputType == FormViewInputChangeType.USER) {
            key = containerModel.getKeyList().get(position);
            // The value is re-read from the map by key. It matches the value list because both
            // were built from that map.
            value = containerModel.getKeyValueMap().get(key);
            containerModel.setSelectedEntry(new Pair<>(key, value));

            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
            mTvPlaceholder.setText(value);
            // The change callback is optional, and a null one is skipped.
            if (containerModel.getOnInputChanged() != null) {
                containerModel.getOnInputChanged().onUserInputChanged(containerModel, value, inputType);
            }
        } else if (inputType == FormViewInputChangeType.AUTO) {
            key = containerModel.getKeyList().get(position);
            value = containerModel.getKeyValueMap().get(key);
            // A null or empty key leaves the placeholder untouched, so a leading blank entry keeps
            // the placeholder text.
            if (!TextUtils.isEmpty(key)) {
                mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
                mTvPlaceholder.setText(value);
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The argument is the read-only flag, so true disables both selection and clicking.
     */
    private void setSpinnerEnabledStatus(boolean enabled) {
        mSpinner.setEnabled(!enabled);
        mSpinner.setClickable(!enabled);
    }

    /**
     * Replaces this view as the listener, after which onItemSelected no longer updates the model
     * or the placeholder.
     */
    public void setItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        mSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Only swaps the adapter and does not touch the model's key and value lists.
     */
    public void setSpinnerValues(List<String> values) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
            getContext(),
            R.layout.single_line_form_spinner_item,
            values);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(dataAdapter);
    }
}
