/*
 * Lets the user pan an image with one finger and pinch-zoom it with two, keeping the whole
 * transform in one Matrix that is applied to the view after every change. Each touch event goes
 * first to a ScaleGestureDetector, whose listener post-scales the matrix about the pinch focus.
 * The touch switch then post-translates the matrix by the tracked finger's movement, unless a
 * pinch is in progress. A caller can seed the matrix with initMatrix and read a copy back with
 * getDisplayMatrix.
 */
package dk.velberel.bnet.imagemanipulation;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView the user moves with one finger and zooms with two. The image is drawn through a
 * matrix, which PreviewActivity reads back to crop what is shown inside its frame.
 */
public class TouchImageViewV2 extends AppCompatImageView {

    /**
     * Accumulates every scale and translation; each post-operation lands on top of the earlier
     * ones, in view coordinates.
     */
    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * Id of the finger the drag follows, or INVALID_POINTER_ID while no finger is down.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageViewV2(Context context) {
        super(context);
        init(context);
    }

    public TouchImageViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With any other scale type the view lays the image out itself and does not use the matrix
        // set by setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Starts from the given matrix, e.g. the one stored from an earlier visit.
     */
    public void initMatrix(Matrix start) {
        matrix.set(start);
        setImageMatrix(matrix);
    }

    /**
     * The matrix the image is drawn with right now.
     */
    public Matrix getDisplayMatrix() {
        return new Matrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed first, so that isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                // findPointerIndex returns -1 when the tracked finger is not part of this event.
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    setImageMatrix(matrix);
                }
                // Updated even while pinching, so a drag that follows a pinch starts from the
                // current point without a jump.
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // Another finger takes over the drag.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // Returning true claims the gesture; without it, the view would not get the events that
        // follow ACTION_DOWN.
        return true;
    }
}
