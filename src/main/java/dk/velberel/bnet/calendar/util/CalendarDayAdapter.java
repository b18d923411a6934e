/*
 * Shows one calendar day's items in a RecyclerView, with a row layout and view holder chosen by
 * each item's type. Each item's view type is the ordinal of its CalendarItemType.
 * onCreateViewHolder turns that ordinal back into an enum constant to pick both the layout
 * resource (getLayout) and the holder class (getView). Binding hands the item to the holder and
 * forwards row taps to the registered OnItemClick. The list given to the constructor is held and
 * edited in place by addItems, clear and removeItemAtPosition.
 */
package dk.velberel.bnet.calendar.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.AbsenceItemView;
import dk.velberel.bnet.calendar.itemviews.ActivityItemView;
import dk.velberel.bnet.calendar.itemviews.CalendarDayItemView;
import dk.velberel.bnet.calendar.itemviews.CheckinStatusItemView;
import dk.velberel.bnet.calendar.itemviews.ConferenceItemView;
import dk.velberel.bnet.calendar.itemviews.DailyMessageItemView;
import dk.velberel.bnet.calendar.itemviews.DiaryItemView;
import dk.velberel.bnet.calendar.itemviews.HealthStatusItemView;
import dk.velberel.bnet.calendar.itemviews.InstitutionHolidayItemView;
import dk.velberel.bnet.calendar.itemviews.InvitationItemView;
import dk.velberel.bnet.calendar.itemviews.MealplanItemView;
import dk.velberel.bnet.calendar.itemviews.PlaydateItemView;
import dk.velberel.bnet.calendar.itemviews.SectionHeaderItemView;
import dk.velberel.bnet.calendar.itemviews.SleepRegistrationItemView;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperAdapter;
import dk.velberel.bnet.utils.Converter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CalendarDayAdapter extends RecyclerView.Adapter<BaseItemView> implements ItemTouchHelperAdapter {
    /**
     * Passed to every holder built in getView; inflation itself uses the parent's context.
     */
    private final Context mContext;
    /**
     * The caller's list itself, not a copy, so edits here are seen by whoever passed it in.
     */
    private List<BaseCalendarItem> mDataset;
    /**
     * May be null; taps are then ignored.
     */
    private OnItemClick mListener;

    public CalendarDayAdapter(List<BaseCalendarItem> values, Context context) {
        mDataset = values;
        mContext = context;
    }

    /**
     * i is a view type from getItemViewType, an enum ordinal, so values()[i] recovers the item
     * type. Several types share a layout: for example, Playdate and Activity both inflate the
     * date-title row. A constant not listed falls through to 0.
     */
    private int getLayout(int i) {
        switch (CalendarItemType.values()[i]) {
            case Activity:
            case Invitation:
                return R.layout.calendar_item_row_date_title;
            case CheckinStatus:
            case ParentDialog:
            case Playdate:
            case SleepRegistration:
                return R.layout.calendar_item_row_date_title;
            case MealPlan:
            case Diary:
            case InstitutionHoliday:
                return R.layout.calendar_item_row_icon_title;
            case Absence:
            case DailyMessage:
                return R.layout.calendar_item_row_icon_title;
            case SectionHeader:
                return R.layout.calendar_day_item_row;
            case HealthStatus:
                return R.layout.calendar_item_row_date_icon_title;
            case Unknown:
                return R.layout.calendar_day_item_row;
        }
        return 0;
    }

    /**
     * Uses the same ordinal decoding as getLayout, so the holder class always matches the layout
     * inflated for that type. ParentDialog items get a ConferenceItemView, and Unknown gets the
     * generic CalendarDayItemView.
     */
    private BaseItemView getView(int i, View view) {
        switch (CalendarItemType.values()[i]) {
            case Activity:
                return new ActivityItemView(view, mContext);
            case Invitation:
                return new InvitationItemView(view, mContext);
            case InstitutionHoliday:
                return new InstitutionHolidayItemView(view, mContext);
            case CheckinStatus:
                return new CheckinStatusItemView(view, mContext);
            case ParentDialog:
                return new ConferenceItemView(view, mContext);
            case Playdate:
                return new PlaydateItemView(view, mContext);
            case SleepRegistration:
                return new SleepRegistrationItemView(view, mContext);
            case Absence:
                return new AbsenceItemView(view, mContext);
            case HealthStatus:
                return new HealthStatusItemView(view, mContext);
            case MealPlan:
                return new MealplanItemView(view, mContext);
            case DailyMessage:
                return new DailyMessageItemView(view, mContext);
            case Diary:
                return new DiaryItemView(view, mContext);
            case SectionHeader:
                return new SectionHeaderItemView(view, mContext);
            case Unknown:
                return new CalendarDayItemView(view, mContext);
        }
        return null;
    }

    /**
     * Re-sorts the whole list using BaseCalendarItem's natural ordering, so new items land in
     * order among existing ones. No change notification is sent here, unlike clear and
     * removeItemAtPosition.
     */
    public void addItems(Collection<BaseCalendarItem> items) {
        mDataset.addAll(items);
        Collections.sort(mDataset);
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    public BaseCalendarItem getItem(int i) {
        return mDataset.get(i);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the ordinal lets RecyclerView recycle holders only among items of the same
        // CalendarItemType.
        return mDataset.get(position).itemType.ordinal();
    }

    public void removeItemAtPosition(int position) {
        mDataset.remove(position);
        notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemClick listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(final BaseItemView holder, final int position) {
        holder.init(getItem(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.itemClicked(holder, position);
                }
            }
        });
    }

    @Override
    public BaseItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the view RecyclerView.LayoutParams,
        // which the cast below depends on.
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
        // Adds 20dp of spacing below every row, converted to pixels for the parent's display.
        layoutParams.setMargins(0, 0, 0, Converter.dpToPx(parent.getContext(), 20));
        v.setLayoutParams(layoutParams);
        return getView(viewType, v);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Implemented by the screen that wants row taps; set through setOnItemClickedListener.
     */
    public interface OnItemClick {
        void itemClicked(BaseItemView holder, int position);
    }

}
