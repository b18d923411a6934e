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
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.List;

/**
 * The view for the calendar items
 * Is the container created for each calendar item in the overview, is used by all inheriting ViewHolders
 * for each calendar item type
 */
public abstract class ItemViewWithIconTitle extends BaseItemView {
    public ImageView imgIcon;
    public TextView txtTitle;
    public LinearLayout pictureHolder, divider;
    public final Context ctx;

    /**
     * Views are found and styled once at construction; setupView only fills in data.
     */
    public ItemViewWithIconTitle(View itemView, Context ctx) {
        super(itemView, ctx);
        this.ctx = ctx;
        initFields(itemView);
    }

    /**
     * Create the profile pictures
     *
     * @param recipients The recipients to create a profile picture for
     */
    private void addPictures(List<CalendarRecipient> recipients) {
        // Each picture is a fixed 25dp square; weight 1 spreads spare width evenly across the
        // pictures.
        int px = ViewUtils.dpToPx(25, ctx);
        // The holder is recycled, so pictures from the previous item are cleared before new ones
        // are added.
        pictureHolder.removeAllViews();

        for (CalendarRecipient recipient : recipients) {
            // Only an explicit true hides a recipient; a null HideFromOverview shows the picture.
            if (recipient.HideFromOverview != null && recipient.HideFromOverview)
                continue;
            RoundedNetworkImageView imgNetwPicture = new RoundedNetworkImageView(ctx);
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
        imgIcon = itemView.findViewById(R.id.calendar_item_row_icon);
        txtTitle = itemView.findViewById(R.id.calendar_item_text);
        divider = itemView.findViewById(R.id.calendar_item_divider);
        pictureHolder = itemView.findViewById(R.id.calendar_item_pictureholder);

        NBStyle.textView(txtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    /**
     * The defining setup for the base calendar item
     * Is to be called in the inheriting ViewHolder classes
     *
     * @param iconId     The resource id of the icon
     * @param title      The title of the calendar item
     * @param recipients The profile pictures that are shown on the calendar item
     */
    public void setupView(int iconId, String title, List<CalendarRecipient> recipients) {
        // iconId must be a valid drawable resource id.
        imgIcon.setImageResource(iconId);
        txtTitle.setText(title);
        // recipients must not be null, since addPictures iterates it directly.
        addPictures(recipients);
    }

    /**
     * setup needed before the actual setup of the item
     * @param item BaseCalendarItem
     */
    public abstract void init(BaseCalendarItem item);

    @Override
    public boolean isSwipeable() {
        // Items using this view are never swipeable.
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
