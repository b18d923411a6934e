/*
 * Renders one meal-plan day as an icon row with a fixed meal-plan icon, the day's title and its
 * recipients, then tints the divider with the meal-plan color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.MealPlanDayCalendarItem;

public class MealplanItemView extends ItemViewWithIconTitle {

    public MealplanItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {

        // Other item types make this cast throw ClassCastException.
        MealPlanDayCalendarItem mealPlanDayCalendarItem = (MealPlanDayCalendarItem) calendarItem;
        setupView(R.drawable.calendar_icon_mealplan, mealPlanDayCalendarItem.Title,
                mealPlanDayCalendarItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_mealplan);
    }


}
