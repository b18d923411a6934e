package dk.velberel.bnet.holidayperiods.holidayperiods;

import dk.velberel.bnet.views.CustomTimePickerButton;

import java.util.Date;

/**
 * kind selects the target field: 0 updates To, and any other value updates From.
 */
public class CareRequirementsDateListener implements CustomTimePickerButton.OnDateChangeListener {
    private final CareRequirements requirements;
    private final int kind;
    private final CareRequirementsView view;

    public CareRequirementsDateListener(CareRequirementsView view, CareRequirements carereq, int i) {
        this.view = view;
        requirements = carereq;
        kind = i;
    }

    @Override
    public void onDateChanged(Date newDate, Date item) {
        if (kind == 0) {
            CareRequirementsView.onToDateChanged(view, requirements, newDate, item);
        } else {
            CareRequirementsView.onFromDateChanged(view, requirements, newDate, item);
        }
    }
}
