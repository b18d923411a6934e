package dk.velberel.bnet.calendar.models.typeitems;

/**
 * Model for a calendar type item which shows a mealplan
 */
public class MealPlanDayCalendarItem extends BaseCalendarItem {

    /**
     * The title of the calendar item
     */
    public String Title;

    /**
     * The meal name of the breakfast meal
     */
    public String Breakfast;

    /**
     * The meal name of the lunch meal
     */
    public String Lunch;

    /**
     * The meal name of the afternoon meal
     */
    public String Afternoon;

    /**
     * The meal name of the dinner meal
     */
    public String Dinner;
}
