/*
 * Animates a view's layout height open or closed, one animation frame at a time. Each frame
 * changes the height and requests a new layout. The duration grows with the distance covered, at 1
 * dp per millisecond, so short and long views open at the same speed.
 */
package dk.velberel.bnet.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Folds views open and closed by animating their height.
 */
public class AnimationUtils {

    /**
     * Speed in density-independent pixels per millisecond. The duration helper divides by it.
     */
    private static final float DP_PER_MILLISECOND = 1f;

    /**
     * Grows the view from its current height to the height its content needs.
     */
    public static void expand(final View view) {
        // The content is measured at the parent's exact width with no height limit, to find the
        // height the content needs. This requires the view to have a parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        final int startHeight = view.getHeight();
        final int targetHeight = view.getMeasuredHeight();

        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // In the last frame the height becomes WRAP_CONTENT, so later content changes
                // still resize the view. Before that it interpolates: from 0 to 300 px, halfway is
                // 150 px.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration(view, Math.abs(targetHeight - startHeight)));
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to zero height.
     */
    public static void collapse(final View view) {
        // Starts from the last measured height. The view ends at height 0 and stays VISIBLE.
        final int startHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = (int) (startHeight * (1 - interpolatedTime));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration(view, startHeight));
        view.startAnimation(animation);
    }

    private static long duration(View view, int distancePx) {
        float density = view.getContext().getResources().getDisplayMetrics().density;
        // Pixels are turned into dp and then into milliseconds. Example: 300 px at density 3 is
        // 100 dp, so the animation lasts 100 ms. A zero distance gives 0 ms.
        return (long) (distancePx / density / DP_PER_MILLISECOND);
    }
}
