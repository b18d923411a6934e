/*
 * Supplies the cells of a grid of calendar filter types, one per CalendarItemType. The list of
 * types is fixed when the adaptor is built: eight types always, then Playdate and MealPlan only
 * when the app config and the profile allow them. Each getView call inflates a fresh cell, maps
 * the type to a title string and an icon drawable through two switch methods, and greys the icon
 * out when CalendarDayManager reports that type's filter as activated.
 */
package dk.velberel.bnet.calendar.filter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  The FilterItemAdaptor populate the GridView with calendar items
 */

public class FilterItemAdaptor extends BaseAdapter {

    /**
     List of calendar items used to populate the grid view */

    private List<CalendarItemType> arrFilterElementes = new ArrayList<>();
    /**
     Context (usually the activity)
     */
    private Context mContext;


    public FilterItemAdaptor(Context context) {

        this.mContext = context;
        // The order of this list is the order of the cells in the grid, since getItem and getView
        // index it by position.
        this.arrFilterElementes.addAll(Arrays.asList(
                CalendarItemType.Activity,
                CalendarItemType.CheckinStatus,
                CalendarItemType.DailyMessage,
                CalendarItemType.Diary,
                CalendarItemType.Invitation,
                CalendarItemType.ParentDialog,
                CalendarItemType.SleepRegistration,
                CalendarItemType.HealthStatus));

        // Playdate is offered only when the playdate navigation item is among the configured item
        // ids, and it is appended after the eight fixed types, at position 8.
        if (AppConfig.hasItem(R.id.nav_playdate, Config.itemIds)) {
            arrFilterElementes.add(CalendarItemType.Playdate);
        }

        // MealPlan comes after Playdate, so with both optional types present it sits at position
        // 9; with only MealPlan it takes position 8.
        if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.MEALPLAN)){
            arrFilterElementes.add(CalendarItemType.MealPlan);
        }

    }


    /**Return the size of the dataList */

    @Override
    public int getCount() {
        // The count follows the list built in the constructor, so it is 8, 9 or 10.
        return arrFilterElementes.size();
    }


    /**Return the data item at position*/

    @Override
    public Object getItem(int position) {

        return arrFilterElementes.get(position);
    }


    /**Item ids are not used, always returns 0*/

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public GridView grid;

    /**
     Inflates a new cell for the filter type at the given position and shows its icon and title.
     The icon is greyed out when the filter type is activated.

     @param position: position of the element of your list of items
     @param convertView: not reused, a new view is always inflated
     @param parent: The parent that this view will eventually be attached to
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type is looked up once by position and reused for the filter state, the title and
        // the icon, so all three describe the same entry.
        CalendarItemType type = arrFilterElementes.get(position);
        View gridView;

        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the cell is not attached here; the GridView attaches the
        // returned view itself.
        gridView = layoutInflater.inflate(R.layout.calendar_filter_item, null);

        ImageView imgView = gridView.findViewById(R.id.calendar_filter_item_icon);
        TextView textView = gridView.findViewById(R.id.calendar_filter_item_title);
        NBStyle.textView(textView, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_on_light_background);

        // Saturation 0 turns the icon greyscale and alpha 0.3 fades it to 30% opacity; the else
        // branch explicitly sets no color filter and full opacity.
        if(CalendarDayManager.instance(this.mContext).isFilterTypeActivated(type)){
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            ImageView img = gridView.findViewById(R.id.calendar_filter_item_icon);
            img.setColorFilter(filter);
            img.setAlpha(0.3f);
        }
        else{
            ImageView img = gridView.findViewById(R.id.calendar_filter_item_icon);
            img.setColorFilter(null);
            img.setAlpha(1f);
        }

        // Both lookups return resource ids; the title id is also stored as the cell's tag, giving
        // the view an identifier tied to its filter type.
        int titleOfButton = getTitleForType(type);
        int iconForType = getIconForType(type);
        ImageView icon = gridView.findViewById(R.id.calendar_filter_item_icon);
        icon.setImageResource(iconForType);
        TextView title = gridView.findViewById(R.id.calendar_filter_item_title);
        title.setText(titleOfButton);
        gridView.setTag(titleOfButton);

        return gridView;

    }

    /**
     * Maps a filter type to its title string resource; every type the constructor can add has a
     * case, and any other type leaves the result at 0.
     */
    private int getTitleForType(CalendarItemType type) {


        int title = 0;

        switch (type){
            case Activity:
                title = R.string.calendar_filter_activity;
                break;
            case Invitation:
                title = R.string.calendar_filter_invitation;
                break;
            case Diary:
                title = R.string.calendar_filter_diary;
                break;
            case MealPlan:
                title = R.string.calendar_filter_mealplan;
                break;
            case Playdate:
                title = R.string.calendar_filter_playdate;
                break;
            case SleepRegistration:
                title = R.string.calendar_filter_sleep;
                break;
            case CheckinStatus:
                title = R.string.calendar_filter_checkin;
                break;
            case ParentDialog:
                title = R.string.calendar_filter_parentdialog;
                break;
            case DailyMessage:
                title = R.string.calendar_filter_dailyMessage;
                break;
            case HealthStatus:
                title = R.string.calendar_filter_health;
                break;

        }

        return title;

    }

    /**
     * Maps a filter type to its icon drawable; ParentDialog reuses the invitation icon, and a type
     * without a case returns 0.
     */
    private int getIconForType(CalendarItemType type) {

        int iconType = 0;

        switch (type){
            case Activity:
                iconType = R.drawable.calendar_filter_icon_activity;
                break;
            case Invitation:
                iconType = R.drawable.calendar_filter_icon_invitation;
                break;
            case Diary:
                iconType = R.drawable.calendar_diary_icon;
                break;
            case MealPlan:
                iconType = R.drawable.calendar_icon_mealplan;
                break;
            case Playdate:
                iconType = R.drawable.nav_playdate;
                break;
            case SleepRegistration:
                iconType = R.drawable.calendar_filter_icon_sleep;
                break;
            case CheckinStatus:
                iconType = R.drawable.calendar_filter_icon_checkin;
                break;
            case ParentDialog:
                iconType = R.drawable.calendar_filter_icon_invitation;
                break;
            case DailyMessage:
                iconType = R.drawable.calendar_filter_icon_dailymessage;
                break;
            case HealthStatus:
                iconType = R.drawable.calendar_filter_icon_health;
                break;

        }

        return iconType;

    }

}
