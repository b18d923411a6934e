/*
 * Base list row: each holder binds a new item in init, which subclasses cast to their own item
 * type.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CareRequirementsAbstract extends RecyclerView.ViewHolder {

    public CareRequirementsAbstract(View itemView, Context mContext) {
        super(itemView);
    }

    public abstract void init(ICareRequirementsItem newItem);
}
