/*
 * Shows a header label above a dropdown, both inflated from one layout into this RelativeLayout.
 * Every constructor runs initViews first, because setHeaderText, setSpinnerValues and
 * setItemSelectedListener all use the fields it fills. Choices are plain strings, and callers read
 * the selection back through getSpinner or their own selection listener.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.util.List;

public class CustomFormSpinnerView extends RelativeLayout {

    private TextView mTvHeader;
    private Spinner mSpinner;


    public CustomFormSpinnerView(Context context) {
        super(context);
        initViews();
    }

    public CustomFormSpinnerView(Context context, String header) {
        super(context);
        initViews();
        setHeaderText(header);
    }

    public CustomFormSpinnerView(Context context, String header, List<String> values) {
        super(context);
        initViews();
        setHeaderText(header);
        setSpinnerValues(values);
    }

    public CustomFormSpinnerView(Context context, String header, List<String> values, AdapterView.OnItemSelectedListener itemSelectedListener) {
        super(context);
        initViews();
        setHeaderText(header);
        setSpinnerValues(values);
        setItemSelectedListener(itemSelectedListener);
    }

    public CustomFormSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflating with this view as root attaches the layout's children here, so findViewById on
     * this view resolves both ids.
     */
    private void initViews() {
        inflate(getContext(), R.layout.form_spinner_view, this);
        mTvHeader = (TextView) findViewById(R.id.textview_header_form_spinner_view);
        mSpinner = (Spinner) findViewById(R.id.spinner_form);
    }

    private void setHeaderText(String header) {
        mTvHeader.setText(header);
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    public void setItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        mSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Builds a fresh ArrayAdapter on each call, replacing any earlier list. The closed spinner
     * uses the single-line item layout, while the open dropdown uses the platform's stock row.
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
