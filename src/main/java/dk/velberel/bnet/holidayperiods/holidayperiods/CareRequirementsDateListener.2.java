package dk.velberel.bnet.holidayperiods.holidayperiods;

import dk.velberel.bnet.views.CustomTimePickerButton;

import java.util.Date;

/**
 * Sends picker changes to CareRequirementsView. A kind of 0 goes to the "to" handler, and any
 * other value goes to the "from" handler.
 */
public final class CareRequirementsDateListener implements
  CustomTimePickerButton.OnDateChangeListener {
    public final int kind;

    public final CareRequirementsView view;

    public final CareRequirements requirements;

    public CareRequirementsDateListener(CareRequirementsView view, CareRequirements requirements, int kind) {

        this.kind = kind;
        this.view = view;
        this.requirements = requirements;

    }

    @Override
    public final void dateChanged(Date start, Date end) {

        switch (kind) {

        case 0:
            CareRequirementsView.onToDateChanged(view, requirements, start, end);
            break;

        default:
            CareRequirementsView.onFromDateChanged(view, requirements, start, end);
            break;
        }
    }
}
