/*
 * Stand-in for tobiasschuerg prefixsuffix, a library that no registry here serves. It keeps only
 * what the app calls: an EditText whose setPrefix(String) shows a fixed text in front of the input.
 * The prefix is drawn, not typed: getText() holds only what the user entered.
 */
package com.tobiasschuerg.prefixsuffix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The real view also has setSuffix for text after the input; this stub draws no suffix.
 */
public class PrefixSuffixEditText extends AppCompatEditText {

    /** Null until set: TextView's constructor already asks for the padding, before fields are set. */
    private String prefix;

    public PrefixSuffixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
        requestLayout();
        invalidate();
    }

    /** The text starts after the prefix. */
    @Override
    public int getCompoundPaddingLeft() {
        int left = super.getCompoundPaddingLeft();
        return prefix == null || prefix.isEmpty() ? left : left + (int) Math.ceil(getPaint().measureText(prefix));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (prefix != null && !prefix.isEmpty()) {
            Paint paint = getPaint();
            paint.setColor(getCurrentTextColor());
            // The canvas scrolls with the text; the prefix stays put at the start of the line.
            canvas.drawText(prefix, getScrollX() + super.getCompoundPaddingLeft(), getLineBounds(0, null), paint);
        }
    }
}
