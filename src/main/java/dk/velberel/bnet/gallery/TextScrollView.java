/*
 * Scroll view that reports, on every scroll change, whether the bottom edge of its content sits
 * exactly at the bottom of the visible area.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class TextScrollView extends ScrollView {

	private ScrollBottomListener scrollBottomListener;

	public interface ScrollBottomListener {
		void hitBottom();
		void notAtBottom();
	}

	public TextScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextScrollView(Context context) {
		super(context);
	}

	/**
	 * Uses the last child: with a content bottom of 1200, a height of 800 and scrollY of 400, the
	 * gap is 0, so the view is at the bottom. Needs at least one child.
	 */
	public boolean isAtBottom() {
		View view = getChildAt(getChildCount() - 1);
		int diff = (view.getBottom() - (getHeight() + this.getScrollY()));
		return diff == 0;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		View view = getChildAt(getChildCount() - 1);
		int diff = (view.getBottom() - (getHeight() + this.getScrollY()));// Calculate the scrolldiff
		if (diff == 0) { // if diff is zero, then the bottom has been reached
			if (scrollBottomListener != null) {
				scrollBottomListener.hitBottom();
			}
		} else {
			if (scrollBottomListener != null) {
				scrollBottomListener.notAtBottom();
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setScrollBottomListener(ScrollBottomListener listener) {
		scrollBottomListener = listener;
	}
}
