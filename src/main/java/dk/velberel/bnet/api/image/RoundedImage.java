/*
 * Clips the image view's drawing to the largest circle that fits inside its padding, with
 * center-crop scaling so the picture fills that circle.
 */
package dk.velberel.bnet.api.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its picture cut to a circle (saved user pictures in the login list).
 */
public class RoundedImage extends AppCompatImageView {

    /**
     * Reused and reset on every draw, so onDraw allocates no path.
     */
    private final Path clipPath = new Path();

    public RoundedImage(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RoundedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        clipPath.reset();
        // Example: a 120x80 view with padding 10 on each side has 100x60 content, centre (60, 40)
        // and radius 30.
        clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
