/*
 * Binds a VacationPeriod to a history list row, reusing the holiday-period row ids. The row shows
 * the period name, the range from its first to its last day, the last edit date, the child's
 * picture or initials, and a completeness icon. Views are looked up and styled once in the
 * constructor and filled in init. As with the holiday row, swiping is off and no swipe layers are
 * supplied.
 */
package dk.velberel.bnet.holidayperiods.vacationperiods;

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

public class VacationPeriodView extends HistoryItemView implements IDualTouch {
    private final Context mContext;
    private final TextView nameTV;
    private final TextView timeTV;
    private final TextView deadlineTV;
    private final RoundedNetworkImageView picture;
    private final ImageView statusIcon;

    public VacationPeriodView(View view, Context context) {
        super(view, context);

        mContext = context;


        nameTV = (TextView) view.findViewById(R.id.history_holiday_period_item_name);
        timeTV = (TextView) view.findViewById(R.id.history_holiday_period_item_time);
        deadlineTV = (TextView) view.findViewById(R.id.history_holiday_period_item_deadline);
        picture = ((RoundedNetworkImageView) view.findViewById(R.id.history_holiday_period_item_picture));
        statusIcon = (ImageView) view.findViewById(R.id.history_holiday_period_item_status);

        NBStyle.textView(nameTV, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        // All three texts use the on-light-background colour, unlike the holiday row, which dims
        // the time and deadline.
        NBStyle.textView(timeTV, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
        NBStyle.textView(deadlineTV, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
    }

    @Override
    public void init(ListItem item) {
        VacationPeriod obj = (VacationPeriod) item;
        nameTV.setText(obj.VacationPeriodName);
        SimpleDateFormat sdf = new SimpleDateFormat("d.MMMM");
        SimpleDateFormat sdf2 = new SimpleDateFormat("d.MMMM yyyy");
        // The range uses the first and last entries of Days as stored, so Days must hold at least
        // one day. The start shows day and month, and the end also shows the year.
        timeTV.setText(sdf.format(obj.Days.get(0).date) + " - " + sdf2.format(obj.Days.get(obj.Days.size() - 1).date));
        // The deadline field shows LastEditDate with the year.
        deadlineTV.setText(sdf2.format(obj.LastEditDate));

        // The child comes from ChildId and must exist in the profile.
        Child child = Profile.getInstance().getChildById(obj.ChildId);
        picture.setInitials(child.getInitials());
        picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());

        // IsComplete is computed from the days, so the icon turns checked-out while any day still
        // has InstitutionId 0.
        if (obj.IsComplete()) {
            statusIcon.setImageResource(R.drawable.status_checkedin);
        } else {
            statusIcon.setImageResource(R.drawable.status_checkedout);
        }
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    /**
     * These null returns match isSwipeable returning false.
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
