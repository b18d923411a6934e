/*
 * A RelativeLayout bar with back and forward buttons around a header, inflated and styled in setup
 * by both constructors. The toolbar registers itself as the click listener on both buttons and
 * forwards taps to a ToolbarListener by view id, so callers only implement backClick and
 * forwardClick. Setters change the header and forward texts and show or hide each button.
 */
package dk.velberel.bnet.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomNavigationToolbar extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private LinearLayout backButton;
    private LinearLayout forwardButton;
    private TextView headerText;
    private TextView forwardText;
    /**
     * Stays null until setToolbarListener is called, and taps made before that are dropped in
     * onClick.
     */
    private ToolbarListener mToolbarListener;

    public CustomNavigationToolbar(Context context) {
        super(context);
        setup(context);
    }

    public CustomNavigationToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(context);
    }

    private int measureContentWidth(ListAdapter adapter)
    {
        ViewGroup mMeasureParent = null;
        int width = 0;
        View itemView = null;
        int itemType = 0;

        final int widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType)
            {
                itemType = positionType;
                itemView = null;
            }

            if (mMeasureParent == null)
            {
                mMeasureParent = new FrameLayout(mContext);
            }

            itemView = adapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > width)
            {
                width = itemWidth;
            }
        }

        return width;
    }

    /**
     * inflate must come before the findViewById calls, which only return children of the inflated
     * layout. The back label is only styled here, so it is kept in a local variable rather than a
     * field. The two buttons and the header share one background color so the bar reads as a
     * single strip, and all three texts get the same light weight, button size and text color.
     */
    private void setup(Context context)
    {
        mContext = context;
        inflate(context, R.layout.custom_navigation_toolbar, this);

        backButton = (LinearLayout) findViewById(R.id.custom_toolbar_back);
        backButton.setOnClickListener(this);

        forwardButton = (LinearLayout) findViewById(R.id.custom_toolbar_forward);
        forwardButton.setOnClickListener(this);

        forwardText = (TextView) findViewById(R.id.custom_toolbar_forward_text);

        headerText = (TextView) findViewById(R.id.toolbar_header);

        TextView backText = (TextView) findViewById(R.id.custom_toolbar_back_text);

        // Style
        NBStyle.textView(forwardText, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_colored_backgroound);
        NBStyle.textView(backText, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_colored_backgroound);

        NBStyle.backgroundColor(backButton, NBStyle.Color.old_form_headers);
        NBStyle.backgroundColor(forwardButton, NBStyle.Color.old_form_headers);
        NBStyle.backgroundColor(headerText, NBStyle.Color.old_form_headers);

        NBStyle.textView(headerText, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_colored_backgroound);
    }


    /**
     * One listener serves both buttons, so taps are told apart by view id, and any other id is
     * ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (mToolbarListener != null)
        {
            int id = view.getId();
            if (id == R.id.custom_toolbar_back)
            {
                mToolbarListener.backClick();
            }
            else if (id == R.id.custom_toolbar_forward)
            {
                mToolbarListener.forwardClick();
            }
        }
    }

    /**
     * GONE rather than INVISIBLE also frees the button's space in the layout.
     */
    public void setBackButtonVisibility(boolean visibility)
    {
        backButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setForwardButtonVisibility(boolean visibility)
    {
        forwardButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes only the label; a tap still calls forwardClick.
     */
    public void setForwardText(String text)
    {
        forwardText.setText(text);
    }

    public void setHeaderText(String headerText)
    {
        this.headerText.setText(headerText);
    }

    /**
     * Passing null stops taps from being forwarded.
     */
    public void setToolbarListener(ToolbarListener toolbarListener)
    {
        mToolbarListener = toolbarListener;
    }

    public void setMenuEnabled(boolean enabled)
    {
        forwardButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Callbacks for the two buttons, called once per tap after a listener has been set.
     */
    public interface ToolbarListener
    {
        void backClick();

        void forwardClick();
    }

}
