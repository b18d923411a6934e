/*
 * Shows a child's picture and a spinner of timeslot start times, with a prompt entry at spinner
 * position 0. init fills the spinner and preselects the slot whose ChildId matches the child. The
 * getters then map spinner positions back onto the stored timeslots array, so init must run before
 * them.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.feed.model.Timeslot;
import dk.velberel.bnet.models.profile.Child;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ChildTimeChooserView extends RelativeLayout {
    private final Context mContext;
    private RoundedNetworkImageView picture;
    private Spinner spinner;
    private Child child;
    private Timeslot[] timeslots;

    public ChildTimeChooserView(Context context) {
        super(context);
        mContext = context;
        View.inflate(context, R.layout.child_time_chooser_view, this);
    }

    public ChildTimeChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View.inflate(context, R.layout.child_time_chooser_view, this);
    }

    private void initVariables() {
        picture = (RoundedNetworkImageView) findViewById(R.id.child_time_chooser_view_imageview);
        spinner = (Spinner) findViewById(R.id.child_time_chooser_view_spinner);
    }

    public Child getChild() {
        return child;
    }

    /**
     * Position 0 is the prompt, so it returns null; other positions are shifted down by one, so
     * position 3 maps to timeslots[2].
     */
    public Timeslot getSelectedTimeslot() {
        if (spinner.getSelectedItemPosition() == 0) {
            return null;
        } else {
            return timeslots[spinner.getSelectedItemPosition() - 1];
        }
    }

    public boolean hasSelected() {
        return spinner.getSelectedItemPosition() != 0;
    }

    public void init(Child child, Timeslot[] timeslots) {
        initVariables();
        this.child = child;
        this.timeslots = timeslots;

        picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        picture.setInitials(child.getInitials());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.child_time_chooser_item);
        spinner.setAdapter(adapter);
        // Stays 0, the prompt, when no timeslot belongs to the child; if several slots match, the
        // last one wins because the loop keeps overwriting it.
        int selectedPosition = 0;
        DateFormat format = new SimpleDateFormat("dd-MM HH:mm");

        // Starts at 1 because the prompt occupies adapter position 0, so count always equals the
        // adapter position of the slot being added.
        int count = 1;
        adapter.add(getContext().getString(R.string.choose_time));

        for (Timeslot timeslot : timeslots) {
            if (timeslot.ChildId == child.id) {
                selectedPosition = count;
            }
            adapter.add(format.format(timeslot.SlotStart));
            count++;
        }

        spinner.setSelection(selectedPosition);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }
}
