/*
 * Row with a title and a checkbox. Both constructors inflate the layout and bind the views, so
 * init and setChecked work right after construction.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomIsItemTickedView extends RelativeLayout {
    private TextView titleTextView;
    private CheckBox checkBoxView;

    public CustomIsItemTickedView(Context context) {
        super(context);

        View.inflate(context, R.layout.custom_is_item_ticked_layout, this);
        initViews();
    }

    public CustomIsItemTickedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.custom_is_item_ticked_layout, this);
        initViews();
    }

    public void init(String title) {
        titleTextView.setText(title);
    }

    /**
     * Calling it again only repeats the lookup of the same children.
     */
    public void initViews() {
        titleTextView = (TextView) findViewById(R.id.textview_item_title);
        checkBoxView = (CheckBox) findViewById(R.id.checkbox_custom_view);
    }

    /**
     * Sets the box's state only; this class offers no way to read the state back.
     */
    public void setChecked(boolean isChecked) {
        checkBoxView.setChecked(isChecked);
    }
}
