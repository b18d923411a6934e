/*
 * Wheel picker that shows a string array, with init mapping the indices 0 to length minus 1 onto
 * the strings.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class CustomStringWheelPicker extends NumberPicker {

    public CustomStringWheelPicker(Context context) {
        super(context);
    }


    public void init(String[] mArray){
        setMinValue(0);
        // A three-element array gives the range 0 to 2, so each wheel value selects one string.
        setMaxValue(mArray.length-1);
        setDisplayedValues(mArray);
        // Keeps focus away from the picker's inner edit field, so values are chosen by scrolling,
        // not typed.
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * The position is an index into the array given to init.
     */
    public void setSelectedItem(int position) {
        setValue(position);
    }

    public CustomStringWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
