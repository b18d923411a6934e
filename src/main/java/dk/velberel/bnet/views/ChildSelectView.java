package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * used to select children or a profile.
 * has a name, picture and an on/off switch
 */
public class ChildSelectView extends RelativeLayout {

    private RoundedNetworkImageView picture;
    private TextView name;
    private Switch childSwitch;
    private Child child;
    private Profile profile;

    public ChildSelectView(Context context) {
        super(context);

        View.inflate(context, R.layout.child_select, this);
    }

    public ChildSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.child_select, this);
    }

    /**
     * Views are looked up on every init call rather than in the constructor, so getSwitchState and
     * setEnabled must not be used before an init.
     */
    private void initVariables() {
        picture = (RoundedNetworkImageView) findViewById(R.id.child_switch_imageview);
        name = (TextView) findViewById(R.id.child_switch_name);
        childSwitch = (Switch) findViewById(R.id.child_switch_switch);

        NBStyle.textView(name, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.swi(childSwitch, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    public Child getChild() {
        return child;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Throws if called before init, because childSwitch is only assigned in initVariables.
     */
    public boolean getSwitchState() {
        return childSwitch.isChecked();
    }

    /**
     * Reads the shared Profile's child list each time, so the disabled state reflects the list at
     * the moment of the call.
     */
    public void init(Child child, boolean checked) {
        // Disabled when there is only one child, so it can't be unchecked
        init(child, checked, Profile.getInstance().getChildList().size() == 1);
    }

    /**
     * sets visuals
     * @param child the child, which will be visualized
     * @param checked initial state of the switch
     * @param disabled if the view should be disabled - such as if this is the only person, then I can't unselect the user
     */
    public void init(Child child, boolean checked, boolean disabled) {
        // Lookup must come first; every following line writes to the found views.
        initVariables();
        this.child = child;
        picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        picture.setInitials(child.getInitials());
        name.setText(child.getDisplayName());
        childSwitch.setChecked(checked);

        // Gray out text if the view is disabled
        if (disabled) {
            // Goes through the overridden setEnabled so the switch is disabled too; enabling later
            // does not restore the text colour.
            this.setEnabled(false);
            name.setTextColor(getResources().getColor(R.color.grayed_out_text));
        }
    }

    /**
     * invoked when view is ready.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Runs from the super constructor chain only if the framework calls it, at which point
     * childSwitch may still be null.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        childSwitch.setEnabled(enabled);
    }

    /**
     * Only toggles the switch; the framework's selected state of the layout itself is never
     * changed.
     */
    @Override
    public void setSelected(boolean selected) {
        childSwitch.setChecked(selected);
    }

    public void init(Profile profile, boolean checked, boolean disabled) {
        initVariables();
        this.profile = profile;
        picture.setImageUrl(profile.profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        picture.setInitials(profile.getInitials());
        name.setText(profile.getDisplayName());
        childSwitch.setChecked(checked);

        // Gray out text if the view is disabled
        if (disabled) {
            this.setEnabled(false);
            name.setTextColor(getResources().getColor(R.color.grayed_out_text));
        }
    }
}
