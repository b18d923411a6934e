/*
 * Resignation end-date rule that accepts the 15th or the month's actual last day. For example, 15
 * April and 30 April pass, while 16 April and 29 April fail.
 */
package dk.velberel.bnet.models.nemplads.strategies;

import android.content.Context;

import dk.velberel.bnet.R;

import java.util.Calendar;

public class LastOr15thOfMonthResignationEndDateStrategy implements ResignationEndDateStrategy{
	@Override
	public String getEndDateRequirementDescription(final Context context) {
		return context.getString(R.string.nemplads_selfservice_resignation_end_date_strategy_15th_day_of_month);
	}

	@Override
	public boolean isValidDate(final Calendar date) {
		return date.getActualMaximum(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH) ||
			   date.get(Calendar.DAY_OF_MONTH) == 15;
	}
}
