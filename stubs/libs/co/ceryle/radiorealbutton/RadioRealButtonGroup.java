/*
 * Stand-in for ceryle RadioRealButton's group, a library that no registry here serves. It keeps
 * only what the app calls - getButtons, setPosition and a listener for clicked buttons - on
 * Android's own RadioGroup, which keeps one RadioRealButton child checked. Buttons lie side by
 * side unless the layout sets android:orientation.
 */
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RadioRealButtonGroup extends android.widget.RadioGroup {

    public interface OnClickedButtonListener {
        void onClickedButton(RadioRealButton button, int position);
    }

    private OnClickedButtonListener onClickedButtonListener;

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(HORIZONTAL);
        }
    }

    public List<RadioRealButton> getButtons() {
        List<RadioRealButton> buttons = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioRealButton) {
                buttons.add((RadioRealButton) getChildAt(i));
            }
        }
        return buttons;
    }

    /** Checks the button at this position without telling the listener (only user clicks do). */
    public void setPosition(int position) {
        List<RadioRealButton> buttons = getButtons();
        if (position >= 0 && position < buttons.size()) {
            check(buttons.get(position).getId());
        }
    }

    public void setOnClickedButtonListener(OnClickedButtonListener onClickedButtonListener) {
        this.onClickedButtonListener = onClickedButtonListener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RadioRealButton) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickedButtonListener != null) {
                        onClickedButtonListener.onClickedButton((RadioRealButton) v, getButtons().indexOf(v));
                    }
                }
            });
        }
    }
}
