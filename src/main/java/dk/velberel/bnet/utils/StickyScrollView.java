/*
 * Keeps a list of sticky views that is rebuilt on every layout, and after each layout or scroll
 * works out which one is pinned and how far it is pushed up. dispatchDraw then draws that view a
 * second time over the normal content, at the top of the visible area. The real view still scrolls
 * in its place. The copy is only drawn, so touches go to whatever lies underneath it.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView whose child views tagged "sticky" stay pinned at the top while the content below
 * them scrolls, until the next sticky view pushes them out.
 */
public class StickyScrollView extends ScrollView {
    public static final String STICKY_TAG = "sticky";

    private final List<View> stickyViews = new ArrayList<>();
    private View currentlySticking;
    private int stickyOffset;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        stickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateStickyView();
    }

    private void findStickyViews(View view) {
        Object tag = view.getTag();
        // A tag counts if it contains "sticky" anywhere; the children of a matched view are not
        // searched, so a sticky view inside a sticky view is ignored.
        if (tag instanceof String && ((String) tag).contains(STICKY_TAG)) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    /** The view's top within the scrolled content. */
    private int topInContent(View view) {
        int top = view.getTop();
        View parent = (View) view.getParent();
        // Adds up the tops of the parents as far as this scroll view; getTop of the scroll view's
        // direct child is already its place in the content, so the sum needs no scroll correction.
        while (parent != null && parent != this) {
            top += parent.getTop();
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return top;
    }

    private void updateStickyView() {
        View sticking = null;
        View next = null;
        int scrollY = getScrollY();
        for (View view : stickyViews) {
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            // Of the views at or above the top edge, the lowest one sticks; of the views below the
            // edge, the highest becomes the next one.
            if (topInContent(view) <= scrollY) {
                if (sticking == null || topInContent(view) > topInContent(sticking)) {
                    sticking = view;
                }
            } else if (next == null || topInContent(view) < topInContent(next)) {
                next = view;
            }
        }
        currentlySticking = sticking;
        stickyOffset = 0;
        if (sticking != null && next != null) {
            // Pushes the pinned view up once the next one reaches its bottom. Example: pinned
            // height 40, next view at 1030, scroll 1000 gives 1030 - 1000 - 40 = -10, so it is
            // drawn 10 pixels higher; with the next view at 1100 the value is 60, and min keeps
            // the offset at 0.
            stickyOffset = Math.min(0, topInContent(next) - scrollY - sticking.getHeight());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyView();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentlySticking != null) {
            canvas.save();
            // Adding getScrollY places the copy at the top of the visible area, because this
            // canvas is in content coordinates; the clip then keeps the drawing within the view's
            // own size.
            canvas.translate(getPaddingLeft() + currentlySticking.getLeft(), getScrollY() + stickyOffset);
            canvas.clipRect(0, 0, currentlySticking.getWidth(), currentlySticking.getHeight());
            currentlySticking.draw(canvas);
            canvas.restore();
        }
    }
}
