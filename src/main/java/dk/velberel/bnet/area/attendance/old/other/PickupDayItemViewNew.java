/*
 * Binds one row of a pickup list to one of two item kinds: an attendance form element, shown with
 * title, subtitle and a network icon, or a pickup day, shown with weekday, date, picker, times and
 * an absence icon. init picks the branch by the item's runtime type, and isSwipeable reads
 * whichever field that branch set, so swipe behaviour follows the most recently bound item. The
 * child must be supplied through setCurrentChild before a day of a leave-by type is bound, because
 * that branch reads the child's display name. onItemClear resets the row after a swipe by moving
 * the main layout back and collapsing the background.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.area.attendance.manager.AttendanceManager;
import dk.velberel.bnet.area.attendance.old.models.IPickupItem;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.area.attendance_v2.models.AttendanceDayFormElement;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.Calendar;

/**
 * Row holder that also receives drag selection and clear callbacks through
 * ItemTouchHelperViewHolder.
 */
public class PickupDayItemViewNew extends PickupRowItem implements ItemTouchHelperViewHolder {
    private final TextView mWeekDate;
    private final TextView mPickupPerson;
    private final TextView mPickupTime;
    private final RelativeLayout mMain;
    private final RelativeLayout mBackground;
    private final Context mContext;
    private final View mSwipeHint;
    private final ImageView mArrow;
    private PickupDay pickupDay;
    private Child currentChild;

    private AttendanceDayFormElement formElement;
    private RoundedNetworkImageView iconView;
    private ImageView iconAbsence;

    public PickupDayItemViewNew(final View itemView, final Context context) {
        super(itemView, context);
        this.mWeekDate = (TextView) itemView.findViewById(R.id.pickup_row_item_week_date);
        this.mPickupPerson = (TextView) itemView.findViewById(R.id.pickup_row_item_pickup_person);
        this.mPickupTime = (TextView) itemView.findViewById(R.id.pickup_row_item_pickup_time);
        this.mContext = context;
        this.mMain = (RelativeLayout) itemView.findViewById(R.id.pickup_row_item_week_main);
        this.mBackground = (RelativeLayout) itemView.findViewById(R.id.pickup_row_item_week_delete);
        this.mSwipeHint = itemView.findViewById(R.id.pickup_row_swipe_help);
        this.mArrow = (ImageView) itemView.findViewById(R.id.pickup_row_item_day_arrow);
        this.iconAbsence = (ImageView) itemView.findViewById(R.id.pickup_row_item_absence_icon);
        this.iconView = (RoundedNetworkImageView) itemView.findViewById(R.id.attendance_form_day_element_icon);

        NBStyle.textView(mWeekDate, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_on_light_background);
        NBStyle.textView(mPickupPerson, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(mPickupTime, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_less_important);
    }

    /**
     * Returns the text before the first space, e.g. "First Last" gives "First". A name without
     * spaces comes back whole, and a null name throws.
     */
    private String getFirstName(String pickerName) {
        String[] split = pickerName.split(" ");
        return split[0];
    }

    @Override
    public void init(IPickupItem val) {
        if (val instanceof AttendanceDayFormElement) {
            formElement = (AttendanceDayFormElement) val;

            mPickupPerson.setText(formElement.getTitle());
            mPickupTime.setText(formElement.getSubtitle());
            // INVISIBLE rather than GONE keeps the date column's space, so form rows line up with
            // day rows.
            mWeekDate.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);

            if (formElement.getDay().getPathForMedia() != null) {
                String s = formElement.getDay().getPathForMedia();
                iconView.setImageUrl(s, VolleySingleton.getInstance().getImageLoader());
            }

            // The arrow is shown only when the day offers at least one create action.
            if (formElement.getDay().getCreateActions().size() > 0) {
                mArrow.setVisibility(View.VISIBLE);
            }
        } else {
            mWeekDate.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.INVISIBLE);
            // Clearing the form element makes isSwipeable fall through to the pickup day's
            // override flag for this row.
            formElement = null;
            pickupDay = (PickupDay) val;
            mArrow.setVisibility(View.GONE);
            mSwipeHint.setVisibility(View.GONE);
            mPickupPerson.setText("");
            // Upper-cases the first letter, e.g. "monday" becomes "Monday". An empty day string
            // would make substring throw.
            String dayname = pickupDay.getDay().substring(0, 1).toUpperCase() + pickupDay.getDay().substring(1);
            String overrideMark = "";
            // The asterisk is appended to every picker text variant below, marking an overridden
            // day.
            if (pickupDay.isOverride()) {
                overrideMark = "*";
            }

            // Only overridden days show the swipe hint, matching isSwipeable, which lets only
            // overridden days be swiped.
            mSwipeHint.setVisibility(pickupDay.isOverride() ? View.VISIBLE : View.INVISIBLE);

            // A missing picker, a missing name or an empty name all show the no-pickup text;
            // otherwise only the first name is shown.
            if (pickupDay.getPicker() == null || pickupDay.getPicker().Name == null) {
                String pickerName = mContext.getResources().getString(R.string.schedule_days_no_pickup_person);
                mPickupPerson.setText(pickerName + overrideMark);
            } else {
                if (pickupDay.getPicker().Name.isEmpty()) {
                    String pickerName = mContext.getResources().getString(R.string.schedule_days_no_pickup_person);
                    mPickupPerson.setText(pickerName + overrideMark);
                } else {

                    String pickerName = getFirstName(pickupDay.getPicker().Name);
                    mPickupPerson.setText(pickerName + overrideMark);
                }
            }
            // The type checks below run after the picker text and overwrite it. Leave-by types
            // show the child's first name instead, so currentChild must already be set.
            if (pickupDay.getPickupType() == ScheduleDays.PickupType.CanLeaveBy || pickupDay.getPickupType() == ScheduleDays.PickupType.MustLeaveBy) {
                String pickerName = getFirstName(currentChild.getDisplayName());
                mPickupPerson.setText(pickerName + overrideMark);
            }
            // Bus and afternoon-activity rows show the full picker name after a label, and keep
            // the earlier text when there is no picker.
            if (pickupDay.getPickupType() == ScheduleDays.PickupType.Bus) {
                if (pickupDay.getPicker() != null) {
                    mPickupPerson.setText(mContext.getResources().getString(R.string.attendance_pickup_person_bus) + " - " + pickupDay.getPicker().Name + overrideMark);
                }
            }
            if (pickupDay.getPickupType() == ScheduleDays.PickupType.AfternoonActivity) {
                if (pickupDay.getPicker() != null) {
                    mPickupPerson.setText(mContext.getResources().getString(R.string.attendance_pickup_person_afternoonactivity) + " " + pickupDay.getPicker().Name + overrideMark);
                }
            }
            if (pickupDay.getPickupType() == ScheduleDays.PickupType.None) {
                mPickupPerson.setText(mContext.getString(R.string.attendance_pickup_person_none) + overrideMark);
            }

            // With a picker and a calendar this becomes e.g. "Monday | " followed by the pickup
            // string; otherwise it is just the day name.
            String pickupTime = dayname;
            if (pickupDay.getPicker() != null && pickupDay.getCalendar() != null) {
                pickupTime += " | " + pickupDay.getPickupString(mContext);
                mArrow.setVisibility(View.VISIBLE);
            }
            mPickupTime.setText(pickupTime);
            // Spaces become line breaks so a multi-word month string stacks in the narrow date
            // column.
            mWeekDate.setText(pickupDay.getMonthString().replaceAll(" ", "\n"));

            // Disable the day on weekends
            if (pickupDay.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                    pickupDay.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                itemView.setEnabled(false);
                itemView.setBackgroundColor(Color.TRANSPARENT);
                mArrow.setVisibility(View.GONE);
            } else {
                itemView.setEnabled(true);
                mArrow.setVisibility(View.VISIBLE);

                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            this.handleAbsenceIcon();
        }
    }

    private void initAsOverriden() {
        return;
    }

    /**
     * Hides the icon first so a reused row never keeps an earlier day's icon, then shows the icon
     * AttendanceManager gives for the date, if any.
     */
    private void handleAbsenceIcon() {
        this.iconAbsence.setVisibility(View.GONE);
        if (pickupDay.getDate() == null) {
            return;
        }
        Drawable drawable = AttendanceManager.Companion
                .getInstance()
                .getDayStateIcon(pickupDay.getDate(), mContext);
        if (drawable != null) {
            this.iconAbsence.setVisibility(View.VISIBLE);
            this.iconAbsence.setImageDrawable(drawable);
        }
    }

    @Override
    public RelativeLayout getMainContainer() {
        return mMain;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return mBackground;
    }

    /**
     * The same layout backs both swipe directions.
     */
    @Override
    public RelativeLayout getNegativeBackground() {
        return mBackground;
    }

    /**
     * A form element is swipeable when its day has at least one cancel action, a pickup day when
     * it is an override, and a holder with nothing bound is not.
     */
    @Override
    public boolean isSwipeable() {
        if (formElement != null) {
            if (formElement.getDay().getCancelActions().size() > 0) {
                return true;
            }
        } else if (pickupDay != null) {
            return pickupDay.isOverride();
        }
        return false;
    }

    @Override
    public void onItemSelected() {

    }

    /**
     * Moves the main layout back to its resting place and shrinks the background to zero width at
     * the main layout's height.
     */
    @Override
    public void onItemClear() {
        mMain.setTranslationX(0);
        mBackground.setLayoutParams(new RelativeLayout.LayoutParams(0, mMain.getHeight()));
    }

    public void setCurrentChild(Child child) {
        this.currentChild = child;
    }
}
