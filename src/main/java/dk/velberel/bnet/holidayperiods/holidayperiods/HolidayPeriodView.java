/*
 * Binds a HolidayPeriod to a history list row, showing its name, its date range, its deadline, the
 * child's picture or initials, and a status icon. The constructor looks up the row's views once
 * and styles them through NBStyle. init fills those views each time a row is bound. The IDualTouch
 * methods make the row not swipeable and supply no containers.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;

public class HolidayPeriodView extends HistoryItemView implements IDualTouch {
    private final Context mContext;
    private final TextView nameTV;
    private final TextView timeTV;
    private final TextView deadlineTV;
    private final RoundedNetworkImageView picture;
    private final ImageView statusIcon;

    public HolidayPeriodView(View view, Context context) {
        super(view, context);

        mContext = context;


        nameTV = (TextView) view.findViewById(R.id.history_holiday_period_item_name);
        timeTV = (TextView) view.findViewById(R.id.history_holiday_period_item_time);
        deadlineTV = (TextView) view.findViewById(R.id.history_holiday_period_item_deadline);
        picture = ((RoundedNetworkImageView) view.findViewById(R.id.history_holiday_period_item_picture));
        statusIcon = (ImageView) view.findViewById(R.id.history_holiday_period_item_status);

        // textView23 is only styled here; init never writes to it.
        NBStyle.textView(((TextView) view.findViewById(R.id.textView23)), NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
        NBStyle.textView(nameTV, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(timeTV, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
        NBStyle.textView(deadlineTV, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);

    }

    @Override
    public void init(ListItem item) {
        // The item must be a HolidayPeriod, since any other ListItem fails this cast.
        HolidayPeriod obj = (HolidayPeriod) item;
        nameTV.setText(obj.Name);
        // The start shows day and month name only, while the end and the deadline also show the
        // year. Month names follow the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("d.MMMM");
        SimpleDateFormat sdf2 = new SimpleDateFormat("d.MMMM yyyy");
        timeTV.setText(sdf.format(obj.HolidayStart) + " - " + sdf2.format(obj.HolidayEnd));
        deadlineTV.setText(sdf2.format(obj.Deadline));

        // The child is found by relavantFor and must exist in the profile. Initials are set before
        // the image request goes through the shared Volley loader.
        Child child = Profile.getInstance().getChildById(obj.relavantFor);
        picture.setInitials(child.getInitials());
        picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());

        // A complete period gets the checked-in icon and an incomplete one the checked-out icon.
        if (obj.IsComplete) {
            statusIcon.setImageResource(R.drawable.status_checkedin);
        } else {
            statusIcon.setImageResource(R.drawable.status_checkedout);
        }

    }

    /**
     * Selection and clear events leave this row unchanged.
     */
    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    /**
     * All three layer getters return null, which matches isSwipeable returning false.
     */
    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }
}
