/*
 * Draws a network image clipped to a circle inside the padding. When the view has no drawable, it
 * fills the circle and centres the initials on it instead, or draws only the border if there are
 * no initials. The paints and the clip path are set up once in init and reused on every draw. The
 * setters change the stored values and call invalidate so onDraw picks them up.
 */
package dk.velberel.bnet.api.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.R;

/**
 * Circular network image (profile pictures). Until a picture is shown it draws the person's
 * initials on a coloured circle; an optional border is drawn around the circle.
 */
public class RoundedNetworkImageView extends NetworkImageView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Rect textBounds = new Rect();

    private String initials;
    private int borderWidth;

    public RoundedNetworkImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both constructors; it sets a primary-colour fill, white centred text and a white
     * stroked border.
     */
    private void init(Context context) {
        setScaleType(ScaleType.CENTER_CROP);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    /** Initials shown while there is no picture. */
    public void setInitials(String initials) {
        this.initials = initials;
        invalidate();
    }

    /**
     * Zero means no border; the same value becomes the stroke width.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A view that has not been laid out yet has no room, so nothing is drawn.
        if (width <= 0 || height <= 0)
            return;
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // Without a drawable the initials are shown instead of the image.
        if (getDrawable() == null) {
            if (!TextUtils.isEmpty(initials)) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
                // Text size follows the circle: a radius of 50 gives 40 px text.
                textPaint.setTextSize(radius * 0.8f);
                textPaint.getTextBounds(initials, 0, initials.length(), textBounds);
                // drawText places the baseline at y, so adding half the text bounds height moves
                // the glyphs' middle close to cy.
                canvas.drawText(initials, cx, cy + textBounds.height() / 2f, textPaint);
            }
        } else {
            clipPath.reset();
            clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        }

        if (borderWidth > 0) {
            // A stroke is centred on its path, so the radius shrinks by half the width to keep the
            // ring inside the circle: radius 50 and width 4 draw at 48 and cover 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
