/*
 * Compound row that inflates a two-text layout into itself and fills both texts from XML
 * attributes, with a setter that changes the second text afterwards.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class RowLayout extends LinearLayout {

    private TextView tv1;
    private TextView tv2;

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Passing this as the root attaches the inflated children to the row, so the returned view
        // is the row itself and the lookups below find tv1 and tv2.
        View layoutView = View.inflate(context, R.layout.nemplads_offer_row_view, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowLayout, 0, 0);

        tv1 = (TextView) layoutView.findViewById(R.id.tv1);
        tv2 = (TextView) layoutView.findViewById(R.id.tv2);

        // The texts come from the RowLayout styleable entries at indexes 1 and 2.
        tv1.setText(a.getString(1));
        tv2.setText(a.getString(2));
    }

    public RowLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void setTextTv2(String text) {
        tv2.setText(text);
    }
}
