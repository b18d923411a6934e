/*
 * Shows one vacation day as a date, a short weekday name and an attending or not-attending radio
 * choice, and writes that choice back into the day model. init must run before getModel, because
 * the model is only set there. The radio group starts at not attending.
 */
package dk.velberel.bnet.holidayperiods.vacationperiods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.RoundedDate;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VacationPeriodCreateItemView extends RelativeLayout {

    private final TextView day;
    private final RadioGroup radioGroup;
    private final RoundedDate roundedDate;
    private VacationPeriodDayModel vpdm;

    public VacationPeriodCreateItemView(Context context) {
        this(context, null);
    }

    public VacationPeriodCreateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.vacation_period_item, this);

        roundedDate = (RoundedDate) findViewById(R.id.vacation_period_item_rounded_date);
        radioGroup = (RadioGroup) findViewById(R.id.vacation_period_item_group);
        day = (TextView) findViewById(R.id.vacation_period_item_day);
        radioGroup.check(R.id.vacation_period_item_not_attending);

    }

    private boolean isAttending() {
        return radioGroup.getCheckedRadioButtonId() == R.id.vacation_period_item_attending;
    }

    private void setAttending(boolean isAttending) {
        radioGroup.check(isAttending ? R.id.vacation_period_item_attending : R.id.vacation_period_item_not_attending);
    }

    private void setDate(Date date) {
        roundedDate.setDate(date);
        // EE gives the abbreviated weekday name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EE");
        day.setText(sdf.format(date));
    }


    /**
     * Changes and returns the same model object given to init. Attending stores the given
     * institution id, not attending stores -1.
     */
    public VacationPeriodDayModel getModel(int InstitutionId) {
        vpdm.InstitutionId = isAttending() ? InstitutionId : -1;
        return vpdm;
    }

    public void init(VacationPeriodDayModel vacationPeriodDayModel) {
        vpdm = vacationPeriodDayModel;
        setDate(vacationPeriodDayModel.date);
        // Only a positive InstitutionId shows as attending; 0 and -1 both show not attending.
        setAttending(vacationPeriodDayModel.InstitutionId > 0 ? true : false);
    }
}
