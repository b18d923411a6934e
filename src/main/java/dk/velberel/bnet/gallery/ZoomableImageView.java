/*
 * Network-loaded image view that the user can pinch-zoom and drag, drawn through its own matrix.
 * When a drawable arrives, its size is recorded and the image is fitted and centered. Pinch
 * gestures then scale the matrix around the fingers and re-center or clamp the edges.
 * Single-finger drags translate the image within limits that are recomputed on every draw. A short
 * tap is forwarded to an ImageClickListener, and pagerCanScroll lets a pager decide whether a
 * swipe should change pages instead.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.utils.LayoutListener;
import dk.velberel.bnet.utils.LayoutSender;

import java.util.Calendar;

public class ZoomableImageView extends NetworkImageView implements LayoutListener {

	/**
	 * Milliseconds between touch down and touch up below which the touch counts as a tap.
	 */
	private static final int MAX_CLICK_DURATION = 200;
	private ImageClickListener clickListener;
	public interface ImageClickListener {
		void imageClicked();
	}

	// START Zooming
	public Matrix mMatrix = new Matrix();
	public Matrix mSavedMatrix = new Matrix();
	/**
	 * Absolute scale of the image matrix, not a ratio to the fit scale; performCenterFit seeds it,
	 * so minScale and maxScale bound the absolute scale.
	 */
	private float mScaleFactor = 1.f;
	private ScaleGestureDetector mScaleDetector;
	private float minScale = 0.25f;
	private float maxScale = 5.f;
	/**
	 * Scale chosen by the center fit; pagerCanScroll compares the current scale against it.
	 */
	private float mFitScale = 1.f;

	public float mCenterTransOffsetX;
	public float mCenterTransOffsetY;
	public float mImgWidth;
	public float mImgHeight;
	public float mViewWidth;
	public float mViewHeight;
	// END Zooming

	// START Dragging
	private PointF mLastDragPoint = new PointF();
	private boolean mCanScrollLeft;
	private boolean mCanScrollRight;
	private boolean mCanScrollUp;
	private LayoutSender mLayoutSender;
	private boolean mCanScrollDown;
	private boolean mDragging;
	// END Dragging

	private Context mContext;

	private long startClickTime;

	public ZoomableImageView(Context context) {
		super(context);
		mContext = context;
		init();

	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void imageClicked() {
		if (clickListener != null) {
			clickListener.imageClicked();
		}
	}

	/**
	 * The MATRIX scale type makes the view draw with mMatrix, so every later change to mMatrix is
	 * followed by setImageMatrix.
	 */
	private void init() {
		setImageMatrix(mMatrix);
		setScaleType(ImageView.ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
	}

	/**
	 * Fits the image within this View so that it is centered. Also stores the values to keep the image centered at all times.
	 */
	private void performCenterFit() {
		mMatrix.reset();

		RectF mViewRect = new RectF(0, 0, mViewWidth, mViewHeight);
		RectF mImageRect = new RectF(0, 0, mImgWidth, mImgHeight);

		// CENTER scales uniformly to fit and then centers: a 2000x1000 image in a 1000x1000 view
		// gets scale 0.5 and translation (0, 250).
		mMatrix.setRectToRect(mImageRect, mViewRect, Matrix.ScaleToFit.CENTER);

		// Store deltas to ImageView's center.
		float[] values = new float[9];
		mMatrix.getValues(values);
		mCenterTransOffsetX = values[2];
		mCenterTransOffsetY = values[5];

		// Store initial matrix scaling factor, in case we only want centerFit
		mScaleFactor = values[0];
		mFitScale = mScaleFactor;

		setImageMatrix(mMatrix);
	}

	/**
	 * Sets whether image can be scrolled (dragged) in a specific direction.
	 */
	private void setScrollability() {

		// The flags come from the matrix translation and the scaled size. Left and right allow 10
		// pixels of slack, so an image that overhangs by 10 pixels or fewer does not count as
		// scrollable sideways; up and down use no slack.
		float imgScaledWidth = mImgWidth * mScaleFactor;
		float imgScaledHeight = mImgHeight * mScaleFactor;

		float[] values = new float[9];
		mMatrix.getValues(values);

		float translateX = values[Matrix.MTRANS_X];
		float translateY = values[Matrix.MTRANS_Y];

		float translatedRight = translateX + imgScaledWidth;
		float translatedBottom = imgScaledHeight + translateY;

		mCanScrollUp = (translateY < 0);

		mCanScrollRight = (imgScaledWidth > mViewWidth) && ((translatedRight - mViewWidth) > 10);

		mCanScrollDown = (translatedBottom > mViewHeight);

		mCanScrollLeft = (translateX < -10);
	}

	public boolean canScrollLeft() {
		return mCanScrollLeft;
	}

	public boolean canScrollRight() {
		return mCanScrollRight;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Recomputing after each draw keeps the drag limits in step with the matrix as scaling and
		// dragging change it.
		setScrollability();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (mLayoutSender != null) {
			mLayoutSender.onLayoutChange();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Uses the spec sizes rather than the measured size; these become the frame for fitting
		// and for edge clamping.
		mViewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		mViewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		PointF mLastDragPointCurrent = new PointF(ev.getX(), ev.getY());

		// The scale detector sees every event first, and a second finger sets mDragging false so
		// that a pinch does not also drag.
		mScaleDetector.onTouchEvent(ev);

		// Handle touch events here...
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				startClickTime = Calendar.getInstance().getTimeInMillis();
				mDragging = true;
				mLastDragPoint.set(ev.getX(), ev.getY());
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				mDragging = false;
				break;

			case MotionEvent.ACTION_MOVE:

				if (mDragging) {

					// Deltas are previous minus current, so moving a finger right gives a negative
					// transX, and the image is translated right by -transX. Each false flag clamps
					// out the direction in which nothing lies hidden beyond that image edge.
					float transX = mLastDragPoint.x - mLastDragPointCurrent.x;
					float transY = mLastDragPoint.y - mLastDragPointCurrent.y;

					if (!mCanScrollLeft) {
						transX = Math.max(0, transX);
					}
					if (!mCanScrollRight) {
						transX = Math.min(0, transX);
					}

					if (!mCanScrollUp) {
						transY = Math.max(0, transY);
					}
					if (!mCanScrollDown) {
						transY = Math.min(0, transY);
					}

					if (transX != 0 || transY != 0) { // Check if the view needs to be moved

						mMatrix.postTranslate(-transX, -transY);
						setImageMatrix(mMatrix);
						invalidate();
					}

					// The anchor advances on every handled move, so each move applies only the
					// delta since the previous event.
					mLastDragPoint.set(mLastDragPointCurrent);

				}
				break;

			case MotionEvent.ACTION_UP:
				mDragging = false;

				// A short touch counts as a click on the image
				long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
				// For example, a touch down at 1000 ms and up at 1150 ms lasts 150 ms, under 200,
				// so the listener sees a click even if the finger moved.
				if (clickDuration < MAX_CLICK_DURATION) {
					imageClicked();
				}
				break;
		}

		// Always consumes the event, so the later MOVE and UP events of the gesture keep arriving
		// here.
		return true;
	}

	public boolean pagerCanScroll() {
		// Paging is allowed only when not dragging and zoom is at or below the center-fit scale.
		return (!mDragging && mScaleFactor <= mFitScale);
	}

	public void setImageClickListener(ImageClickListener imageClickListener) {
		this.clickListener = imageClickListener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		// A null drawable leaves the previous size and matrix in place; a new drawable is fitted
		// using the view size measured so far.
		if (drawable != null) {
			mImgWidth = drawable.getIntrinsicWidth();
			mImgHeight = drawable.getIntrinsicHeight();

			performCenterFit();
		}
	}

	@Override
	public void setLayoutSender(LayoutSender layoutSender) {
		mLayoutSender = layoutSender;
	}

	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private ScaleListener() {
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			float prevScale = mScaleFactor;

			// The factor accumulates and is clamped to 0.25–5, and the matrix receives only the
			// ratio actually applied: with a current scale of 4 and a gesture factor of 1.5, the
			// clamp gives 5 and the matrix scales by 1.25.
			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(minScale, Math.min(mScaleFactor, maxScale));

			float scale = mScaleFactor / prevScale;

			mMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());

			// Define the image edges
			float scaledWidth = mImgWidth * mScaleFactor;
			float scaledHeight = mImgHeight * mScaleFactor;

			float[] values = new float[9];
			mMatrix.getValues(values);
			float translateX = values[Matrix.MTRANS_X];
			float translateY = values[Matrix.MTRANS_Y];
			float translatedRight = translateX + scaledWidth;
			float translatedBottom = translateY + scaledHeight;

			// If the image is shorter than the view, shift it by half of (gap below minus gap
			// above) to center it: with a view height of 1000, a top of 100 and a bottom of 700,
			// the shift is (300 - 100) / 2 = 100, leaving 200 above and below. If it is taller,
			// pull any edge gap back to that edge.
			if (scaledHeight < mViewHeight) {
				mMatrix.postTranslate(0, (((int) (mViewHeight - translatedBottom)) - (int) translateY) / 2);
			} else {
				if (translateY > 0) {
					mMatrix.postTranslate(0, -translateY);
				}
				if (translatedBottom < mViewHeight) {
					mMatrix.postTranslate(0, mViewHeight - translatedBottom);
				}
			}

			// The same centering or edge clamping is applied horizontally, using values read
			// before the vertical shift, which does not change X.
			if (scaledWidth < mViewWidth) {
				mMatrix.postTranslate((((int) (mViewWidth - translatedRight)) - (int) translateX) / 2, 0);
			} else {
				if (translateX > 0) {
					mMatrix.postTranslate(-translateX, 0);
				}
				if (translatedRight < mViewWidth) {
					mMatrix.postTranslate(mViewWidth - translatedRight, 0);
				}
			}

			setImageMatrix(mMatrix);
			invalidate();
			return true;
		}
	}
}
