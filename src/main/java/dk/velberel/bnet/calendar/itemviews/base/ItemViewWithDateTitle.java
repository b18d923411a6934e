package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;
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
 * The view for the calendar items
 * Is the container created for each calendar item in the overview, is used by all inheriting ViewHolders
 * for each calendar item type
 */
public abstract class ItemViewWithDateTitle extends BaseItemView {
    public TextView startTime, endTime, txtTitle;
    public LinearLayout pictureHolder, divider;
    public final Context mContext;

    /**
     * initFields runs in the constructor so the views are looked up and styled once per holder,
     * not on every bind.
     */
    public ItemViewWithDateTitle(View itemView, Context ctx) {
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
        // Each picture is a fixed 25dp square; weight 1 lets the holder share spare width evenly
        // between pictures.
        int px = ViewUtils.dpToPx(25, mContext);
        // Holders are reused by the RecyclerView, so pictures from the previously bound item must
        // be removed first.
        pictureHolder.removeAllViews();

        for (CalendarRecipient recipient : recipients) {
            // HideFromOverview is a nullable Boolean; null counts as visible, and only an explicit
            // true skips the recipient.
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

        NBStyle.textView(startTime, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_on_light_background);
        NBStyle.textView(endTime, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_on_light_background);
        NBStyle.textView(txtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    /**
     * The defining setup for the base calendar item
     * Is to be called in the inheriting ViewHolder classes
     *
     * @param start      The starting DateTime of the calendar item, set to null if no date
     * @param end        The ending DateTime of the calendar item, set to null if no date
     * @param title      The title of the calendar item
     * @param recipients The profile pictures that are shown on the calendar item
     */
    public void setupView(Date start, Date end, String title, List<CalendarRecipient> recipients) {
        // A null or empty formatted time falls back to the placeholder below, so a missing start
        // or end date never leaves stale text from a reused holder.
        String startTimeString = DateUtil.datePickerDateString(start, "HH:mm", false);
        String endTimeString = DateUtil.datePickerDateString(end, "HH:mm", false);

        // Both time fields are always written on every bind, even when empty, because recycled
        // holders keep their old text otherwise.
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
        // Pictures are rebuilt after the texts; a null recipients list throws here.
        addPictures(recipients);
    }

    public abstract void init(BaseCalendarItem item);

    @Override
    public boolean isSwipeable() {
        // Calendar items built on this view cannot be swiped.
        return false;
    }

    /**
     * Drag selection gives no visual feedback for this item type.
     */
    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }
}
