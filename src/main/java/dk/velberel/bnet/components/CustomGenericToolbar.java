/*
 * A RelativeLayout toolbar that inflates its own layout holding a header text and an action image.
 * Callers set the text with one setupToolbar overload, and the icon and its click handler with the
 * other.
 */
package dk.velberel.bnet.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomGenericToolbar extends RelativeLayout
{
    private Context mContext;
    private ImageView mIvToolbarAction;
    private TextView mTvToolbarHeader;

    public CustomGenericToolbar(Context context)
    {
        super(context);
        inflate(context, R.layout.menu_toolbar_custom, this);
        initViews(context);
    }

    public CustomGenericToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.menu_toolbar_custom, this);
        initViews(context);
    }

    /**
     * Both constructors call this after inflate, because the findViewById lookups only find the
     * children once the layout has been inflated into this view.
     */
    private void initViews(Context context)
    {
        mContext = context;

        mTvToolbarHeader = (TextView) findViewById(R.id.textview_menu_toolbar_custom_header);
        mIvToolbarAction = (ImageView) findViewById(R.id.imageview_menu_toolbar_custom_action);
    }

    public void setupToolbar(String headerText)
    {
        mTvToolbarHeader.setText(headerText);
    }

    /**
     * resId is a drawable resource, and the new listener replaces any earlier one.
     */
    public void setupToolbar(int resId, View.OnClickListener onClickListener)
    {
        mIvToolbarAction.setImageResource(resId);

        mIvToolbarAction.setOnClickListener(onClickListener);
    }
}
