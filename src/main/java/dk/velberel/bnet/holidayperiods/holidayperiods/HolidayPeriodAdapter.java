/*
 * Backs a RecyclerView of care-requirement days grouped under week headers. The constructor
 * rebuilds the given list so that a header comes before each run of days with the same week
 * number. Each header's selected index starts at 0 when none of that week's days is NoReply or
 * Require, and at -1 otherwise. View types are ordinals of ICareRequirementsItem.type, so
 * getItemViewType, getLayout and getView must agree on that enum. Holders call back into the
 * adapter to change one day or a whole week, and getCareRequirements turns the days into request
 * objects.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class HolidayPeriodAdapter extends RecyclerView.Adapter<CareRequirementsAbstract> {
    /**
     * Mixed list of headers and days; its indexes are the adapter positions used by getItem,
     * update and removeItemAtPosition.
     */
    private List<ICareRequirementsItem> mDataset;
    private final Context mContext;
    private final int mChildId;
    private final boolean mIsEditable;

    public HolidayPeriodAdapter(List<ICareRequirementsItem> dataset, Context mContext, int childId, boolean iseditable) {
        this.mDataset = getListWithHeaders(dataset);
        this.mContext = mContext;
        mChildId = childId;
        mIsEditable = iseditable;
    }

    /**
     * The argument is a view type, meaning an enum ordinal, not an adapter position; any type
     * other than DAY or HEADER yields layout 0.
     */
    private int getLayout(int position) {
        ICareRequirementsItem.type type = ICareRequirementsItem.type.values()[position];
        switch (type) {
            case DAY:
                return R.layout.care_requirement_item;
            case HEADER:
                return R.layout.care_requirements_header;
            default:
                return 0;
        }
    }

    /**
     * Copies only CareRequirements entries and puts a header before each day whose week number
     * differs from the previous day's. Example: days in weeks 10, 10, 11 give header, day, day,
     * header, day. Weeks are compared by number alone and only with the previous day, so a week
     * that turns up again later gets a second header.
     */
    private List<ICareRequirementsItem> getListWithHeaders(final List<ICareRequirementsItem> dataset) {
        List<ICareRequirementsItem> result = new ArrayList<>();
        int lastWeek = -1;
        for (ICareRequirementsItem item : dataset) {
            if (item instanceof CareRequirements) {
                CareRequirements obj = ((CareRequirements) item);
                if (lastWeek != obj.getCalendar().get(Calendar.WEEK_OF_YEAR)) {
                    CareRequirementsHeader header = new CareRequirementsHeader(obj.getCalendar());
                    header.setSelectedIndex(getSelectedIndex(dataset, obj.getCalendar()));
                    result.add(header);
                    result.add(item);
                    lastWeek = obj.getCalendar().get(Calendar.WEEK_OF_YEAR);
                } else {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Scans the whole list for days with the same week number; any NoReply or Require day gives
     * -1, otherwise 0, including when the week has no days.
     */
    private int getSelectedIndex(List<ICareRequirementsItem> dataset, Calendar calendar) {
        boolean allTheSame = true;
        for (ICareRequirementsItem item : dataset) {
            if (item instanceof CareRequirements) {
                CareRequirements obj = ((CareRequirements) item);
                if (obj.getCalendar().get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {
                    if (obj.holidayType == CareRequirements.PeriodType.NoReply || obj.holidayType == CareRequirements.PeriodType.Require) {
                        allTheSame = false;
                    }
                }
            }
        }
        return allTheSame ? 0 : -1;
    }

    /**
     * Each holder gets this adapter so it can call update or updateDaysTo; an unknown type gives
     * null.
     */
    private CareRequirementsAbstract getView(int position, View view) {
        ICareRequirementsItem.type type = ICareRequirementsItem.type.values()[position];
        switch (type) {
            case DAY:
                return new CareRequirementsView(view, mContext, this, mChildId, mIsEditable);
            case HEADER:
                return new CareRequirementsHeaderView(view, mContext, this, mIsEditable);
            default:
                return null;
        }
    }

    /**
     * Appends without adding a header and without notifying.
     */
    public void addItem(CareRequirements obj) {
        mDataset.add(obj);
    }

    public synchronized void addItems(CareRequirements[] items) {
        Collections.addAll(mDataset, items);
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up the child by mChildId and takes the cached opening hours for the child's
     * InstitutionId, then builds one AddCareRequirements per day in list order, skipping headers.
     */
    public List<AddCareRequirements> getCareRequirements() {
        Child child = Profile.getInstance().getChildById(mChildId);
        InstitutionOpeningHours openingHours = AppCacheUtils.getInstance(mContext).getOpeningHours(child.InstitutionId);
        List<AddCareRequirements> result = new ArrayList<>();
        for (ICareRequirementsItem obj : mDataset) {
            if (obj instanceof CareRequirements) {
                result.add(new AddCareRequirements((CareRequirements) obj, openingHours));
            }
        }
        return result;
    }

    public ICareRequirementsItem getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position).getType().ordinal();
    }


    public void removeItemAtPosition(int position) {
        mDataset.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Changes the day's type in place and puts the same object back at the same index; no change
     * is signalled.
     */
    public void update(int position, CareRequirements.PeriodType type) {
        CareRequirements item = (CareRequirements) mDataset.get(position);
        item.holidayType = type;
        mDataset.remove(position);
        mDataset.add(position, item);
    }


    /**
     * Headers with the matching week number get index 0 for Vacation and 1 for any other type.
     * Every day in that week except Closed ones takes the new type and is redrawn. Each non-header
     * entry is cast to CareRequirements.
     */
    public void updateDaysTo(CareRequirements.PeriodType type, Calendar calendar) {
        Objects.toString(type);
        for (int i = 0; i < mDataset.size(); i++) {
            ICareRequirementsItem item = mDataset.get(i);
            if (item instanceof CareRequirementsHeader) {
                CareRequirementsHeader h = (CareRequirementsHeader) item;
                if (h.getCalendar().get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {
                    h.setSelectedIndex(type == CareRequirements.PeriodType.Vacation ? 0 : 1);
                }
            } else {
                CareRequirements item2 = (CareRequirements) item;
                if (item2.getCalendar().get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR) && item2.holidayType != CareRequirements.PeriodType.Closed) {
                    item2.holidayType = type;
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Returns the index of the first day that isEqual to the argument, found through indexOf, or
     * -1 if no day matches.
     */
    public int getItem(CareRequirements item2) {
        for (ICareRequirementsItem item : mDataset) {
            if (item instanceof CareRequirements) {
                if (((CareRequirements) item).isEqual(item2)) {
                    return mDataset.indexOf(item);
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(CareRequirementsAbstract holder, final int position) {
        holder.init(getItem(position));
    }

    @Override
    public CareRequirementsAbstract onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return getView(viewType, view);
    }

    /**
     * Replaces From and To and puts the day back at the same position without notifying.
     */
    public void update(int position, Date from, Date to) {
        Objects.toString(from);
        Objects.toString(to);
        CareRequirements item = (CareRequirements) mDataset.get(position);
        item.From = from;
        item.To = to;
        mDataset.remove(position);
        mDataset.add(position, item);
    }
}
