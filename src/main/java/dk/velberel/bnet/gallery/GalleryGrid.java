/*
 * A GridView that measures itself at the full height of all its cells instead of scrolling, so a
 * whole day group can sit inside the gallery's outer RecyclerView.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class GalleryGrid extends GridView
{
    public GalleryGrid(Context context)
    {
        super(context);
    }

    public GalleryGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GalleryGrid(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The measure spec's top two bits hold the mode, so Integer.MAX_VALUE >> 2 is the largest
        // size it can carry. With AT_MOST, the grid takes all the height its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Writing the measured height back to the layout params keeps the parent laying the grid
        // out at its full content height.
        params.height = getMeasuredHeight();
    }
}
