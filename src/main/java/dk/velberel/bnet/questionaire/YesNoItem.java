/*
 * A RelativeLayout that inflates yes_no_item into itself and works as a pair of mutually exclusive
 * Yes/No toggles beside an image loaded through the Volley image loader. Both constructors only
 * inflate. init must run next, since it looks up the toggles and the image and wires the
 * listeners. Calling getAnswer or setYes before init would hit null fields.
 */
package dk.velberel.bnet.questionaire;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

public class YesNoItem extends RelativeLayout {

    private RoundedNetworkImageView picture;
    private ToggleButton noButton;
    private ToggleButton yesButton;


    public YesNoItem(final Context context) {
        super(context);
        inflate(context, R.layout.yes_no_item, this);
    }


    public YesNoItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.yes_no_item, this);
    }


    private void checkedChanged(final int buttonID, final boolean checked) {
        switch (buttonID) {
            case R.id.activity_questionaire_yes_toggle:
                // Forces the other toggle into the opposite state. setChecked calls the listener
                // only on a real change, so the mutual calls end after one round. Example:
                // checking Yes unchecks No; if No was on, its listener then sets Yes to true,
                // which is already true, and nothing more fires.
                noButton.setChecked(!checked);
                yesButton.setChecked(checked);
                break;
            case R.id.activity_questionaire_no_toggle:
                yesButton.setChecked(!checked);
                noButton.setChecked(checked);
                break;
        }
    }


    public boolean getAnswer() {
        // With neither toggle on, the result is false, the same as an answered No.
        if (!noButton.isChecked() && !yesButton.isChecked()) {
            return false;
        }
        return yesButton.isChecked();
    }


    public void init(final String imageUrl) {
        noButton = findViewById(R.id.activity_questionaire_no_toggle);
        noButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                                                 final boolean isChecked) {
                        checkedChanged(noButton.getId(), isChecked);
                    }
                });
        yesButton = findViewById(R.id.activity_questionaire_yes_toggle);
        yesButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                                                 final boolean isChecked) {
                        checkedChanged(yesButton.getId(), isChecked);
                    }
                });
        picture = findViewById(R.id.activity_questionaire_image);
        picture.setImageUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());

    }


    /**
     * Goes through checkedChanged, so setYes(false) turns No on rather than leaving both toggles
     * off.
     */
    public void setYes(final boolean yes) {
        checkedChanged(R.id.activity_questionaire_yes_toggle, yes);
    }
}
