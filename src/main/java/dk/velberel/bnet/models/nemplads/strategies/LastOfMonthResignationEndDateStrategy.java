/*
 * Resignation end-date rule that accepts only the final day of a month. isValidDate compares the
 * day with the month's actual length, so 28 February passes in non-leap years and 29 February in
 * leap years.
 */
package dk.velberel.bnet.models.nemplads.strategies;

import android.content.Context;

import dk.velberel.bnet.R;

import java.util.Calendar;

public class LastOfMonthResignationEndDateStrategy implements ResignationEndDateStrategy{
	@Override
	public String getEndDateRequirementDescription(final Context context) {
		return context.getString(R.string.nemplads_selfservice_resignation_end_date_strategy_last_day_of_month);
	}

	@Override
	public boolean isValidDate(final Calendar date) {
		return date.getActualMaximum(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
	}
}
