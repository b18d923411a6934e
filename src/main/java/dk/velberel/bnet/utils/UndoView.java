/*
 * A dark horizontal bar with a white label on the left and an undo button on the right. The label
 * takes all the width that is left over (width 0, weight 1), and the button keeps its natural
 * size. Both are built in the constructor. Callers then call init to attach the undo action and
 * setText to set the message.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

/**
 * A bar telling what is about to be deleted, with an undo button.
 */
public class UndoView extends LinearLayout {
    private final TextView text;
    private final Button undoButton;

    public UndoView(Context context) {
        // Passes null attributes so both creation paths share one setup.
        this(context, null);
    }

    public UndoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#DD323232"));
        int padding = Converter.dpToPx(context, 8);
        // The left padding is twice the rest: with 8 dp this gives 16 dp on the left and 8 dp on
        // the other sides.
        setPadding(2 * padding, padding, padding, padding);

        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        undoButton = new Button(context);
        undoButton.setText(R.string.undo_view_undo);
        addView(undoButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The listener is told when undo is tapped.
     */
    public void init(OnClickListener undoListener) {
        undoButton.setOnClickListener(undoListener);
    }

    public void setText(String message) {
        text.setText(message);
    }
}
