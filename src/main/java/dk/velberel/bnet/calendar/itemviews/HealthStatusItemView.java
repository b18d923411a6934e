/*
 * Turns a health-status entry into a row with a state icon, dates and a descriptive sentence. init
 * asks the status type for an icon based on the item's quality type and builds the sentence
 * through getStringFromStatus, which localizes meal names and diaper tokens. It then passes
 * everything to the inherited date-icon-title setup before tinting the divider.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewwithDateIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.HealthStatusCalendarItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

public class HealthStatusItemView extends ItemViewwithDateIconTitle {


    public HealthStatusItemView(View itemView, Context context) {
        super(itemView, context);
    }


    /**
     * Builds the row text per status type. Meal, diaper and temperature entries are formatted
     * around the child's display name and the status time, nap entries show the raw detail,
     * general comments show the comment, and any other type yields an empty string.
     */
    private String getStringFromStatus(HealthStatusCalendarItem healthItem) {
        String ret = "";

        Child child = Profile.getInstance().getChildById(healthItem.ChildId);
        //check the type of status
        switch (healthItem.getHealthStatusType()) {
            case MealTime: {
                String mealtype = getMealTimeString(healthItem.SpecificInformation);
                String form =  mContext.getString(R.string.child_ate_food_at_time);
                ret = String.format(form, child.getDisplayName(), mealtype, healthItem.getTimeOfStatus());
                break;
            }
            // This case has no braces, so its locals share the whole switch's scope. The braces on
            // the other cases keep their own variables, such as the meal case's form, from
            // clashing with these.
            case DiaperChange:
                String form =  mContext.getString(R.string.healthcare_diaper_labeltext);
                String type = healthItem.SpecificInformation;

                // Replacement works on substrings, so a combined value such as "Urine, Stool"
                // becomes both localized words with the separator kept. A token not listed here is
                // left unchanged.
                type = type.replace("Urine", mContext.getResources().getString(R.string.healthcare_urine));
                type = type.replace("Stool", mContext.getResources().getString(R.string.healthcare_stool));
                type = type.replace("Diarrhea", mContext.getResources().getString(R.string.healthcare_diarrhea));
                type = type.replace("DryDiaper", mContext.getResources().getString(R.string.healthcare_drydiaper));
                type = type.replace("Toilet", mContext.getResources().getString(R.string.healthcare_toilet));

                ret = String.format(form, child.getDisplayName() , healthItem.getTimeOfStatus(), type);
                break;
            case NapTime: {
                ret = healthItem.SpecificInformation;
                break;
            }
            case Temperature: {

                String format = mContext.getString(R.string.healthcare_temperature_labeltext);
                ret = String.format(format, child.getDisplayName(), healthItem.SpecificInformation, healthItem.getTimeOfStatus());
                break;
            }
            case GeneralComment: {
                String comment = healthItem.Comment;
                if (comment == null) {
                    comment = "";
                }
                ret = comment;
                break;
            }
            default:
                ret = "";
                break;
        }



        return ret;
    }

    /**
     * Maps a meal key to its localized name, ignoring case, so "LUNCH" and "lunch" both give the
     * lunch string. An unknown value such as "brunch" is returned as given.
     */
    private String getMealTimeString(String specificInformation) {
        String ret = specificInformation;

        if (specificInformation.equalsIgnoreCase("lunch")) {
            ret = mContext.getString(R.string.healthcare_meal_lunch);
        } else if (specificInformation.equalsIgnoreCase("breakfast")) {
            ret = mContext.getString(R.string.healthcare_meal_breakfast);
        } else if (specificInformation.equalsIgnoreCase("dinner")) {
            ret = mContext.getString(R.string.healthcare_meal_dinner);
        } else if (specificInformation.equalsIgnoreCase("snack")) {
            ret = mContext.getString(R.string.healthcare_meal_snack);
        }


        return ret;
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {
        HealthStatusCalendarItem healthStatusCalendarItem = (HealthStatusCalendarItem) calendarItem;

        int state = healthStatusCalendarItem.getHealthStatusType().getStateIcon(healthStatusCalendarItem.QualityType);

        String inion = getStringFromStatus(healthStatusCalendarItem);

        setupView(state, healthStatusCalendarItem.startDate, healthStatusCalendarItem.endDate,
                inion, healthStatusCalendarItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_activity);
    }
}
