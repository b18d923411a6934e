/*
 * Turns density-independent pixels into whole device pixels.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions.
 */
public class Converter {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. Example: 16 dp at density 2.625 gives 42 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
