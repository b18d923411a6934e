/*
 * EditText that draws a prefix string in the placeholder colour at its left edge and can refuse
 * paste. onMeasure stores the prefix's text bounds, plus the width of one space, in mPrefixRect.
 * getCompoundPaddingLeft adds that width so typed text starts after the prefix, and onDraw paints
 * the prefix at the unwidened padding.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import dk.velberel.bnet.R;

public class CustomPrefixEditText extends AppCompatEditText {
    private String mPrefix = "";
    private boolean canPaste = true;
    private Rect mPrefixRect = new Rect();

    public CustomPrefixEditText(Context context) {
        super(context);
    }

    public CustomPrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getCompoundPaddingLeft() {
        // The left padding is widened by the measured prefix width, since the prefix itself is
        // drawn at the left.
        return super.getCompoundPaddingLeft() + mPrefixRect.width();
    }

    /**
     * With canPaste false, a call made from inside a method named canPaste anywhere on the current
     * stack gets -1, so that check sees no selection. Every other caller gets the real value. The
     * stack is walked on each call while pasting is off.
     */
    @Override
    public int getSelectionStart() {
        if (!canPaste) {
            StackTraceElement[] stackTraceElements = Thread.currentThread()
                    .getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                String methodName = stackTraceElement.getMethodName();
                if (methodName.equals("canPaste")) {
                    return -1;
                }
            }
        }
        return super.getSelectionStart();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mPrefix.isEmpty()) {
            Paint paint = getPaint();
            int color = getContext().getResources().getColor(R.color.generic_form_placeholder_text);
            paint.setColor(color);
            canvas.drawText(mPrefix, super.getCompoundPaddingLeft(), getBaseline(), paint);
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (!mPrefix.isEmpty()) {

            Paint paint = getPaint();
            paint.getTextBounds(mPrefix, 0, mPrefix.length(), mPrefixRect);
            // Example: a prefix 30 px wide plus a 6 px space makes the left padding 36 px wider.
            mPrefixRect.right += paint.measureText(" ");
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setCanPaste(boolean canPaste) {
        this.canPaste = canPaste;
    }

    public void setPrefix(String s) {
        this.mPrefix = s;
    }
}
