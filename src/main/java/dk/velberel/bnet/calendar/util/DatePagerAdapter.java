/*
 * Builds an endlessly swipeable week strip in which each pager position is a horizontal row of
 * seven CalendarDayView cells starting on a Monday. The week for a position is found from its
 * distance to a middle position, counted from the selected date's week. Each cell is styled from
 * CalendarDayManager data: a dot for days with items, vacation or sickness styling for absences,
 * and a selected highlight. Tapping a cell reports its date and calls notifyDataSetChanged, and
 * since every page answers POSITION_NONE all live pages are rebuilt and restyled.
 */
package dk.velberel.bnet.calendar.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.CalendarDayView;
import dk.velberel.bnet.calendar.interfaces.DateSelectedListener;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DatePagerAdapter extends PagerAdapter
{
    private final Context mContext;
    private final DateSelectedListener mDateSelectedListener;
    /**
     * Middle of the position range, treated as the selected date's week; for example, position
     * mCurrentInt - 3 shows the week three weeks earlier.
     */
    private final int mCurrentInt = Integer.MAX_VALUE / 2;
    public boolean isDateSelectionAvaliable = true;
    public boolean isFirstLoad = true;
    private int pos = 0;
    /**
     * Live pages keyed by pager position, added in instantiateItem and removed in destroyItem, so
     * getItemFromPosition returns null for pages that are not currently built.
     */
    private Map<Integer, LinearLayout> pageMap;

    public DatePagerAdapter(Context context, DateSelectedListener dateSelectedListener)
    {

        this.mContext = context;
        this.mDateSelectedListener = dateSelectedListener;
        pageMap = new HashMap<>();
    }

    /**
     * Resets the background, text color and icon first, then applies the item dot, the absence
     * styling and the selection highlight in that order, so later steps override earlier ones.
     * Only DayOff and Illness, as chosen by absencePriority, change the look; other absence types
     * keep the plain reset style.
     */
    private void setViewStyle(CalendarDayView view)
    {
        view.setNumberBackground(0);
        view.setNumberTextColor(Color.BLACK);
        view.imgAbsence.setImageResource(0);

        Date date = view.getDate();
        Boolean isItems = CalendarDayManager.instance(mContext).hasDateAnyCalendarItems(date);
        Boolean isAbsence = CalendarDayManager.instance(mContext).isDateAbsence(date);

        // INVISIBLE rather than GONE keeps the dot's layout space whether or not it shows.
        if(isItems)
        {
            view.dotView.setVisibility(View.VISIBLE);
        }
        else
        {
            view.dotView.setVisibility(View.INVISIBLE);
        }

        //Absence
        if(isAbsence)
        {
            CalendarAbsenceType type = CalendarDayManager.instance(mContext).absencePriority(CalendarDayManager.instance(mContext).absenceTypes(view.getDate()));

            if(type == CalendarAbsenceType.DayOff)
            {
                view.setNumberBackground(R.drawable.calendar_style_vacation);
                view.setNumberTextColor(Color.WHITE);
                view.imgAbsence.setImageResource(R.drawable.calendar_icon_vacation);
            }
            else if(type == CalendarAbsenceType.Illness)
            {
                view.setNumberBackground(R.drawable.calendar_style_sickness);
                view.setNumberTextColor(Color.WHITE);
                view.imgAbsence.setImageResource(R.drawable.calendar_icon_sickness);
            }
        }else
        {
            view.setNumberTextColor(Color.BLACK);
        }

        //Selected date
        if(DateUtil.isSameDay(CalendarDayManager.instance(mContext).getSelectedDate(), date) && isDateSelectionAvaliable == true)
        {
            if(isAbsence)
            {
                CalendarAbsenceType type = CalendarDayManager.instance(mContext).absencePriority(CalendarDayManager.instance(mContext).absenceTypes(view.getDate()));
                if(type == CalendarAbsenceType.DayOff)
                {
                    view.setNumberBackground(R.drawable.calendar_style_selected_vacation);
                    view.setNumberTextColor(Color.WHITE);
                }
                else if(type == CalendarAbsenceType.Illness)
                {
                    view.setNumberBackground(R.drawable.calendar_style_selected_sickness);
                    view.setNumberTextColor(Color.WHITE);
                }
            }
            else{
                view.setNumberBackground(R.drawable.calendar_style_selected);
                view.setNumberTextColor(Color.BLACK);
            }
        }
    }


    /**
     * Also drops the page from pageMap so getItemFromPosition no longer returns the removed
     * layout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
        pageMap.remove(position);
    }

    public LinearLayout getItemFromPosition(int position)
    {
        return pageMap.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.calendar_container_layout, container, false);

        // Adds position minus mCurrentInt weeks to the Monday of the selected date's week, so
        // position mCurrentInt + 1 gives the following Monday. The selection is read when the page
        // is built, so pages rebuilt after a selection change are placed relative to the new
        // selection.
        Date monday = DateUtil.addWeeks(position - mCurrentInt, DateUtil.getMondayInWeek(CalendarDayManager.instance(mContext).getSelectedDate()));

        ArrayList<Date> dates = new ArrayList<Date>();

        for (int i = 0; i < 7; i++)
        {
            Date itemDate = DateUtil.addDays(i, monday);
            final CalendarDayView dayView = new CalendarDayView(mContext);

            dayView.setDate(itemDate);
            dates.add(itemDate);
            dayView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View item)
                {
                    if (mDateSelectedListener != null)
                    {
                        CalendarDayView view = ((CalendarDayView) item);
                        mDateSelectedListener.dateSelected(view.getDate());
                    }
                    // Runs even without a listener; with POSITION_NONE it makes the pager rebuild
                    // its pages so the highlight follows the new selection.
                    notifyDataSetChanged();
                }
            });

            setViewStyle(dayView);
            item.addView(dayView);
            item.setTag(position);
        }
        // Only the first page built reports its seven dates; clearing the flag stops later pages
        // from reporting.
        if(isFirstLoad)
        {
            mDateSelectedListener.datesLoaded(dates);
            isFirstLoad = false;
        }

        container.addView(item);
        pageMap.put(position, item);
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
     * re-instantiates them instead of keeping their old views.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
