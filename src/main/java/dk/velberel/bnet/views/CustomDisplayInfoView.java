/*
 * Shows a title and an info text from one inflated layout. Both constructors inflate and bind the
 * text views, so init can be called right after construction; the fields are public, so callers
 * can also reach the text views directly.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomDisplayInfoView extends RelativeLayout {
    public TextView infoTextView;
    public TextView titleTextView;


    public CustomDisplayInfoView(Context context) {
        super(context);
        View.inflate(context, R.layout.custom_display_info_layout, this);

        initViews();
    }

    public CustomDisplayInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.custom_display_info_layout, this);

        initViews();
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.textview_item_title);
        infoTextView = (TextView) findViewById(R.id.textview_item_info);
    }

    /**
     * Overwrites both texts, so a later call replaces the earlier values.
     */
    public void init(String title, String info) {
        titleTextView.setText(title);
        infoTextView.setText(info);
    }
}
