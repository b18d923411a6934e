/*
 * Text view that drops any non-empty selection when a new touch begins, then lets normal touch
 * handling run.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.text.Selection;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class HackyTextView extends AppCompatTextView {
    public HackyTextView(Context context) {
        super(context);
    }

    public HackyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int s1 = getSelectionStart();
        int s2 = getSelectionEnd();
        if (s1 >= 0 && s2 >= 0) {
            // Setting the text to null and back resets the selection while keeping the same
            // content; an empty or collapsed selection is left alone.
            if (s1 != s2 && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                CharSequence text = getText();
                setText(null);
                setText(text);
            }
        } else
            Selection.setSelection((new SpannableString(getText())), 0);
        return super.dispatchTouchEvent(event);
    }
}
