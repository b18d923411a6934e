package dk.velberel.bnet.views;

import android.widget.RelativeLayout;

/**
 * A row that can be swiped both ways: the main container moves and the positive (swipe to the
 * end) or negative (swipe to the start) background shows beneath it.
 */
public interface IDualTouch {
    /**
     * Moves with the finger; the two backgrounds stay in place and show through as it moves.
     */
    RelativeLayout getMainContainer();

    RelativeLayout getPositiveBackground();

    RelativeLayout getNegativeBackground();

    /**
     * Lets a row opt out of swiping.
     */
    boolean isSwipeable();
}
