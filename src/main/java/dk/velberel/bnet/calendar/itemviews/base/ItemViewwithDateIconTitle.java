package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.calendar.models.CalendarRecipient;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.Date;
import java.util.List;

/**
 * View holder with an icon, start and end times, a title and recipient pictures.
 */
public abstract class ItemViewwithDateIconTitle extends BaseItemView {
    public TextView startTime, endTime, txtTitle;
    public LinearLayout pictureHolder, divider;
    public ImageView imgIcon;
    public final Context mContext;

    public ItemViewwithDateIconTitle(View itemView, Context ctx) {
        super(itemView, ctx);
        mContext = ctx;
        initFields(itemView);
    }

    /**
     * Create the profile pictures
     *
     * @param recipients The recipients to create a profile picture for
     */
    private void addPictures(List<CalendarRecipient> recipients) {
        // Pictures are 25dp squares with equal weight, so they share leftover width in the holder.
        int px = ViewUtils.dpToPx(25, mContext);
        // Clears pictures left by the item this recycled holder showed before.
        pictureHolder.removeAllViews();

        for (CalendarRecipient recipient : recipients) {
            // A null HideFromOverview counts as shown; only true skips the recipient.
            if (recipient.HideFromOverview != null && recipient.HideFromOverview)
                continue;
            RoundedNetworkImageView imgNetwPicture = new RoundedNetworkImageView(mContext);
            imgNetwPicture.setImageUrl(recipient.ProfileImageUrl, VolleySingleton.getInstance().getImageLoader());

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(px, px, 1f);

            imgNetwPicture.setLayoutParams(params);
            pictureHolder.addView(imgNetwPicture);
        }
    }

    /**
     * Init the elements
     *
     * @param itemView The view to find the elements in
     */
    private void initFields(View itemView) {
        startTime = itemView.findViewById(R.id.calendar_item_start);
        endTime = itemView.findViewById(R.id.calendar_item_end);
        txtTitle = itemView.findViewById(R.id.calendar_item_text);
        divider = itemView.findViewById(R.id.calendar_item_divider);
        pictureHolder = itemView.findViewById(R.id.calendar_item_pictureholder);
        imgIcon = itemView.findViewById(R.id.calendar_item_row_icon);

        NBStyle.textView(startTime, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_on_light_background);
        NBStyle.textView(endTime, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_on_light_background);
        NBStyle.textView(txtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    /**
     * The defining setup for the base calendar item
     * Is to be called in the inheriting ViewHolder classes
     *
     * @param iconId     The resource id of the icon
     * @param start      The starting DateTime of the calendar item, set to null if no date
     * @param end        The ending DateTime of the calendar item, set to null if no date
     * @param title      The title of the calendar item
     * @param recipients The profile pictures that are shown on the calendar item
     */
    public void setupView(int iconId, Date start, Date end, String title, List<CalendarRecipient> recipients) {
        imgIcon.setImageResource(iconId);
        // Dates are formatted as hours and minutes only; a null or empty result shows the
        // placeholder instead.
        String startTimeString = DateUtil.datePickerDateString(start, "HH:mm", false);
        String endTimeString = DateUtil.datePickerDateString(end, "HH:mm", false);

        // Both time texts are set on every bind so a reused holder never shows the previous item's
        // times.
        if(endTimeString != null && !endTimeString.isEmpty()){
            endTime.setText(endTimeString);
        }else{
            endTime.setText("- -:- -");
        }

        if(startTimeString != null && !startTimeString.isEmpty()) {
            startTime.setText(startTimeString);
        }else{
            startTime.setText("- -:- -");
        }

        txtTitle.setText(title);
        // recipients must be non-null or the loop in addPictures throws.
        addPictures(recipients);
    }

    public abstract void init(BaseCalendarItem item);


    @Override
    public boolean isSwipeable() {
        // Items with this layout are not swipeable.
        return false;
    }

    /**
     * Implemented from ItemTouchHelperViewHolder
     */
    @Override
    public void onItemSelected() {

    }

    /**
     * Implemented from ItemTouchHelperViewHolder
     */
    @Override
    public void onItemClear() {

    }
}
