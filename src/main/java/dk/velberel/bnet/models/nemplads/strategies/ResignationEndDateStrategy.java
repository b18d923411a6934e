package dk.velberel.bnet.models.nemplads.strategies;

import android.content.Context;

import java.util.Calendar;

/**
 * Rule for which end dates a resignation may have.
 */
public interface ResignationEndDateStrategy {
	boolean isValidDate(Calendar date);

	/**
	 * Text for the user that explains which dates isValidDate accepts.
	 */
	String getEndDateRequirementDescription(Context context);
}
