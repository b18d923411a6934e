/*
 * Binds one vacation to a history row and decides whether it may be swiped. init stores the
 * vacation and fills in the child's picture, the date range and the comment. The touch callback
 * then asks isSwipeable, which reads that stored vacation. During a swipe it uses getMainContainer
 * and getNegativeBackground. getNegativeBackground makes the background visible, and onItemClear
 * hides it again and resets the container's offset.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.Date;

/**
 * History row for a registered vacation: the child's picture, the period and the comment. A
 * vacation that has not ended yet can be swiped away.
 */
public class VacationItem extends HistoryItemView {
    private final RoundedNetworkImageView picture;
    private final TextView time;
    private final TextView comment;
    private final RelativeLayout main;
    private final RelativeLayout negative;

    /**
     * Set by init and read by isSwipeable. It stays null until the first bind.
     */
    private Vacation vacation;

    public VacationItem(View itemView, Context context) {
        super(itemView, context);
        picture = itemView.findViewById(R.id.history_vacation_picture);
        time = itemView.findViewById(R.id.history_vacation_time);
        comment = itemView.findViewById(R.id.history_vacation_comment);
        main = itemView.findViewById(R.id.history_vacation_main);
        negative = itemView.findViewById(R.id.history_vacation_negative_background);
        NBStyle.textView(time, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(comment, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
    }

    @Override
    public void init(ListItem item) {
        vacation = (Vacation) item;
        Child child = Profile.getInstance().getChildById(vacation.UserId);
        // The picture is updated only when the profile knows a child with this id.
        if (child != null) {
            picture.setInitials(child.getInitials());
            picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        }
        String from = DateUtil.datePickerDateString(vacation.FirstAbsentDay, "d. MMMM", false);
        String until = DateUtil.datePickerDateString(vacation.LastAbsentDay, "d. MMMM", false);
        // One date when the vacation starts and ends on the same day, otherwise a range such as
        // "3. May - 7. May", with month names in the app's locale.
        time.setText(DateUtil.isSameDay(vacation.FirstAbsentDay, vacation.LastAbsentDay) ? from : from + " - " + until);
        if (vacation.Comment == null || vacation.Comment.isEmpty()) {
            comment.setVisibility(View.GONE);
        } else {
            // Visibility is set explicitly in both branches because a reused holder may have
            // hidden the comment for an earlier row.
            comment.setVisibility(View.VISIBLE);
            comment.setText(vacation.Comment);
        }
    }

    @Override
    public boolean isSwipeable() {
        if (vacation == null || vacation.LastAbsentDay == null) {
            return false;
        }
        Date now = new Date();
        // Swipeable while the last day is today or later. Example: a last day at 00:00 today is
        // not after now, but isSameDay still makes it swipeable.
        return DateUtil.isSameDay(now, vacation.LastAbsentDay) || vacation.LastAbsentDay.after(now);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        // Every call makes the background visible, so it shows as soon as swipe drawing starts.
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
        // Undoes what the swipe did: it hides the background and moves the container back to 0.
        negative.setVisibility(View.GONE);
        main.setTranslationX(0f);
    }
}
