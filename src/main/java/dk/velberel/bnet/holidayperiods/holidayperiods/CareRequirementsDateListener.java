package dk.velberel.bnet.holidayperiods.holidayperiods;

import dk.velberel.bnet.views.CustomTimePickerButton;

import java.util.Date;

/**
 * Sends picker changes to CareRequirementsView. kind selects the target field: 0 goes to the "to"
 * handler and updates To, and any other value goes to the "from" handler and updates From.
 */
public final class CareRequirementsDateListener implements CustomTimePickerButton.OnDateChangeListener {
    private final CareRequirements requirements;
    private final int kind;
    private final CareRequirementsView view;

    public CareRequirementsDateListener(CareRequirementsView view, CareRequirements carereq, int i) {
        this.view = view;
        requirements = carereq;
        kind = i;
    }

    @Override
    public final void dateChanged(Date newDate, Date item) {
        if (kind == 0) {
            CareRequirementsView.onToDateChanged(view, requirements, newDate, item);
        } else {
            CareRequirementsView.onFromDateChanged(view, requirements, newDate, item);
        }
    }
}
