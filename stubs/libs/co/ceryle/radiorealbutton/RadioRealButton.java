/*
 * Stand-in for the button of ceryle RadioRealButton, a library that no registry here serves: one
 * choice of a RadioRealButtonGroup, on Android's own RadioButton (text from android:text).
 */
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class RadioRealButton extends AppCompatRadioButton {

    public RadioRealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
