/*
 * Binds a header row of the pickup list to the name of a week header, styled as a large regular
 * title. It offers no swipe containers: each of the three layout getters returns null and
 * isSwipeable returns false, so the row takes no part in swiping.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.attendance.old.models.IPickupItem;
import dk.velberel.bnet.area.attendance.old.models.PickupWeekHeader;
import dk.velberel.bnet.utils.style.NBStyle;

public class PickupHeaderItemViewNew extends PickupRowItem {
    private final TextView mName;
    private final Context mContext;

    public PickupHeaderItemViewNew(final View itemView, final Context context) {
        super(itemView, context);
        this.mName = (TextView) itemView.findViewById(R.id.pickup_row_item_header_name);
        this.mContext = context;
        NBStyle.textView(mName, NBStyle.Weight.regular, NBStyle.Size.text_title_large, NBStyle.Color.text_on_light_background);
    }

    @Override
    public void init(IPickupItem val) {
        // The cast throws if anything other than a PickupWeekHeader is bound to this holder.
        final PickupWeekHeader current = (PickupWeekHeader) val;
        mName.setText(current.getName());
    }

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
