/*
 * Meal-plan feed entry that stores one string per weekday and meal, each read by Gson from the
 * JSON key that matches its field name. The four per-meal getters take a zero-based day index
 * starting at Monday. getTodaysTeaser picks today's four meals from the device calendar and joins
 * the non-empty ones under localized headlines.
 */
package dk.velberel.bnet.feed.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;

import java.util.Calendar;

public class MealPlanFeedItem extends FeedItem {
	
	/**
	 * Read from the "ContentHtml" key, separate from the plain content inherited from FeedItem.
	 */
	@SerializedName("ContentHtml")
	public String contentHtml;
	/**
	 * The 28 fields below cover seven days and four meals; each is null when its key is absent
	 * from the JSON.
	 */
	public String MondayAfternoon;
	public String MondayBreakfast;
	public String MondayDinner;
	public String MondayLunch;
	public String TuesdayAfternoon;
	public String TuesdayBreakfast;
	public String TuesdayDinner;
	public String TuesdayLunch;
	public String WednesdayAfternoon;
	public String WednesdayBreakfast;
	public String WednesdayDinner;
	public String WednesdayLunch;
	public String ThursdayAfternoon;
	public String ThursdayBreakfast;
	public String ThursdayDinner;
	public String ThursdayLunch;
	public String FridayAfternoon;
	public String FridayBreakfast;
	public String FridayDinner;
	public String FridayLunch;
	public String SaturdayAfternoon;
	public String SaturdayBreakfast;
	public String SaturdayDinner;
	public String SaturdayLunch;
	public String SundayAfternoon;
	public String SundayBreakfast;
	public String SundayDinner;
	public String SundayLunch;


	/**
	 * Day 0 is Monday and day 6 is Sunday, so getAfternoonString(2) returns WednesdayAfternoon; an
	 * index outside 0 to 6 returns "", while a valid day with no data returns null, so callers
	 * must handle both.
	 */
	public String getAfternoonString(int day) {
		switch (day) {
		case 0:
			return MondayAfternoon;
		case 1:
			return TuesdayAfternoon;
		case 2:
			return WednesdayAfternoon;
		case 3:
			return ThursdayAfternoon;
		case 4:
			return FridayAfternoon;
		case 5:
			return SaturdayAfternoon;
		case 6:
			return SundayAfternoon;
		}
		return "";
	}

	/**
	 * Same day index as getAfternoonString: 0 is Monday, 6 is Sunday, and any other value returns
	 * "".
	 */
	public String getBreakfastString(int day) {

		switch (day) {
		case 0:
			return MondayBreakfast;
		case 1:
			return TuesdayBreakfast;
		case 2:
			return WednesdayBreakfast;
		case 3:
			return ThursdayBreakfast;
		case 4:
			return FridayBreakfast;
		case 5:
			return SaturdayBreakfast;
		case 6:
			return SundayBreakfast;
		}
		return "";
	}

	/**
	 * Same day index and fallback as the other meal getters.
	 */
	public String getDinnerString(int day) {

		switch (day) {
		case 0:
			return MondayDinner;
		case 1:
			return TuesdayDinner;
		case 2:
			return WednesdayDinner;
		case 3:
			return ThursdayDinner;
		case 4:
			return FridayDinner;
		case 5:
			return SaturdayDinner;
		case 6:
			return SundayDinner;
		}
		return "";
	}

	/**
	 * Same day index and fallback as the other meal getters.
	 */
	public String getLunchString(int day) {
		switch (day) {
		case 0:
			return MondayLunch;
		case 1:
			return TuesdayLunch;
		case 2:
			return WednesdayLunch;
		case 3:
			return ThursdayLunch;
		case 4:
			return FridayLunch;
		case 5:
			return SaturdayLunch;
		case 6:
			return SundayLunch;
		}
		return "";
	}

	/**
	 * Builds a multi-line summary of today's meals; a fresh Calendar is read on each call, so the
	 * result changes when the device date changes.
	 */
	public String getTodaysTeaser(Context c) {
		String teaser = "";
		String afternoon = "";
		String breakfast = "";
		String lunch = "";
		String dinner = "";
		String lunchHeadline = c.getString(R.string.feed_item_meal_plan_lunch);
		String afternoonHeadline = c.getString(R.string.feed_item_meal_plan_afternoon);
		String breakfastHeadline = c.getString(R.string.feed_item_meal_plan_breakfast);
		String dinnerHeadline = c.getString(R.string.feed_item_meal_plan_dinner);
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, which is not the zero-based
		// Monday-first index the getters above use, so the two must not be mixed; every value it
		// can return has a case below.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		switch (day) {
		case Calendar.MONDAY:
			afternoon = MondayAfternoon;
			breakfast = MondayBreakfast;
			lunch = MondayLunch;
			dinner = MondayDinner;
			break;
		case Calendar.TUESDAY:
			afternoon = TuesdayAfternoon;
			breakfast = TuesdayBreakfast;
			lunch = TuesdayLunch;
			dinner = TuesdayDinner;
			break;
		case Calendar.WEDNESDAY:
			afternoon = WednesdayAfternoon;
			breakfast = WednesdayBreakfast;
			lunch = WednesdayLunch;
			dinner = WednesdayDinner;
			break;
		case Calendar.THURSDAY:
			afternoon = ThursdayAfternoon;
			breakfast = ThursdayBreakfast;
			lunch = ThursdayLunch;
			dinner = ThursdayDinner;
			break;
		case Calendar.FRIDAY:
			afternoon = FridayAfternoon;
			breakfast = FridayBreakfast;
			lunch = FridayLunch;
			dinner = FridayDinner;
			break;
		case Calendar.SATURDAY:
			afternoon = SaturdayAfternoon;
			breakfast = SaturdayBreakfast;
			lunch = SaturdayLunch;
			dinner = SaturdayDinner;
			break;
		case Calendar.SUNDAY:
			afternoon = SundayAfternoon;
			breakfast = SundayBreakfast;
			lunch = SundayLunch;
			dinner = SundayDinner;
			break;
		}
		// Meals are added in the order breakfast, lunch, afternoon, dinner, which differs from the
		// field order, and TextUtils.isEmpty skips both null and "". With only breakfast "Oatmeal"
		// set, the result is a newline, the breakfast headline, a space and "Oatmeal"; every
		// non-empty result starts with a newline, and an empty day gives "".
		if (!TextUtils.isEmpty(breakfast)) {
			teaser += "\n" + breakfastHeadline + " " + breakfast;
		}
		if (!TextUtils.isEmpty(lunch)) {
			teaser += "\n" + lunchHeadline + " " + lunch;
		}
		if (!TextUtils.isEmpty(afternoon)) {
			teaser += "\n" + afternoonHeadline + " " + afternoon;
		}
		if (!TextUtils.isEmpty(dinner)) {
			teaser += "\n" + dinnerHeadline + " " + dinner;
		}
		return teaser;

	}

}
