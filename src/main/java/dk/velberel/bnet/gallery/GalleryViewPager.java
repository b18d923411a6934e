/*
 * A ViewPager that shares horizontal drags with the zoomable image on the current page.
 * handleMotionEvent records where a touch started and reports how far it has moved since. Both
 * touch methods compare that distance with the image's scroll limits to decide whether the pager
 * pages or the image pans. setCurrentView must be called for each page shown; until then mCurrView
 * is null and the pager behaves like a plain ViewPager.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class GalleryViewPager extends ViewPager{
    private PointF mLastDragPoint = new PointF();
    private ZoomableImageView mCurrView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ACTION_DOWN and every action other than MOVE and UP return null. For example, a touch down
     * at x=300 followed by a move to x=240 gives an x delta of -60.
     */
    private float[] handleMotionEvent(MotionEvent ev){
        // track the started and how it has moved since the start.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastDragPoint = new PointF(ev.getX(0), ev.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF end = new PointF(ev.getX(0), ev.getY(0));
                float[] endList = new float[2];
                endList[0] = end.x - mLastDragPoint.x;
                endList[1] = end.y - mLastDragPoint.y;
                return endList;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An UP always reaches the pager first, so a drag it already began can finish even when
        // the image keeps the event.
        if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
            super.onInterceptTouchEvent(ev);
        if (mCurrView == null){
            return super.onInterceptTouchEvent(ev);
        }
        float[] delta = handleMotionEvent(ev);

        if (mCurrView.pagerCanScroll()){
            return super.onInterceptTouchEvent(ev);
        }

        // A leftward drag (negative x) goes to the pager once the image cannot scroll further
        // right, which starts paging to the next page. The check below mirrors this for rightward
        // drags and the previous page.
        if (delta != null && !mCurrView.canScrollRight() && delta[0] < 0) {
            return super.onInterceptTouchEvent(ev);
        }
        if (delta != null && !mCurrView.canScrollLeft() && delta[0] > 0) {
            return super.onInterceptTouchEvent(ev);
        }
        // Without a delta, as on a down, the pager still receives the event when the image is at
        // either edge, so it has seen the drag's start if it later takes the drag over.
        if (delta == null && (!mCurrView.canScrollLeft() || !mCurrView.canScrollRight())) {
            return super.onInterceptTouchEvent(ev);
        }
        // Otherwise the image can still pan in the drag direction, and the pager declines the
        // event.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
            super.onTouchEvent(ev);
        if (mCurrView == null){
            return super.onTouchEvent(ev);
        }
        float[] delta = handleMotionEvent(ev);
        if (mCurrView.pagerCanScroll()){
            return super.onTouchEvent(ev);
        }

        if (delta != null && !mCurrView.canScrollRight() && delta[0] < 0) {
            return super.onTouchEvent(ev);
        }
        if (delta != null && !mCurrView.canScrollLeft() && delta[0] > 0) {
            return super.onTouchEvent(ev);
        }
        if (delta == null && (!mCurrView.canScrollLeft() || !mCurrView.canScrollRight())) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setCurrentView(ImageViewWithLoading imageView){
        mCurrView = imageView.getZoomableImageView();
    }
}
