/*
 * Abstract base for pickup list row holders: each subclass binds an IPickupItem in init and
 * supplies the main and background layouts plus a swipeable flag used by the swipe handling. The
 * constructor takes a context but keeps only the view.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.area.attendance.old.models.IPickupItem;
import dk.velberel.bnet.views.IDualTouch;

public abstract class PickupRowItem extends RecyclerView.ViewHolder implements IDualTouch {


    public PickupRowItem(View itemView, Context context) {
        super(itemView);
    }

    public abstract void init(final IPickupItem val);

    public abstract RelativeLayout getMainContainer();

    public abstract RelativeLayout getPositiveBackground();

    public abstract RelativeLayout getNegativeBackground();

    public abstract boolean isSwipeable();
}
