/*
 * Lets the user create a notification for a child by picking a start date and then an institution,
 * and sends it to the server. The child id comes from the "childId" argument, and the start date
 * defaults to the first day of the next month. Picking a date in onDateSet clears the chosen
 * institution and reloads the relevant institutions for that child and date, which the day care
 * dialog then offers. Choosing one and pressing create posts the notification and pops the
 * fragment on success. The view, the date picker and the day care dialog all call back into this
 * fragment.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.pickers.DatePickerFragment;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Institution;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.views.nemplads.CreateNotificationView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CreateNotificationFragment extends Fragment implements CreateNotificationView.CreateNotificationListener, DatePickerDialog.OnDateSetListener, SelectDayCareDialogFragment.SelectDayCareListener {
    public CreateNotificationView createView;
    public Calendar selectedStartDate;
    public Institution selectedInstitution;
    public int childId;
    /**
     * Set only when an institution load succeeds; only onDateSet starts a load, so it stays null
     * until a date has been picked.
     */
    public List<Institution> currentInstitutions;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the open date picker is re-attached to this fragment, while the day
            // care dialog is dismissed rather than reconnected.
            DatePickerFragment picker = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePicker");
            SelectDayCareDialogFragment fragment = (SelectDayCareDialogFragment) getFragmentManager().findFragmentByTag("dayCareSelect");
            if (picker != null) {
                picker.setCallback(this);
            }
            if (fragment != null) {
                fragment.dismiss();
            }
        }
        childId = getArguments().getInt("childId");
        Calendar cal = Calendar.getInstance(Config.locale);
        // Steps at least one day ahead and then on to the next day 1, so the result is always the
        // 1st of a later month: from the 15th or from the 1st it lands on the 1st of the following
        // month.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        while (cal.get(Calendar.DAY_OF_MONTH) != 1) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Runs on every call, including after recreation, so it replaces any date chosen earlier.
        selectedStartDate = cal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateDayCareClicked() {
        // Built from the current selection, so selectedInstitution must be set before this runs.
        Notification not = new Notification(selectedInstitution.getName(), selectedInstitution.getObjectId(), selectedStartDate.getTime(), childId);

        VolleyFeedHandles handle = new VolleyFeedHandles(getActivity());
        handle.nemplads_createDeleteNotification(not, new NetworkListener<Answer>() {
            @Override
            public void onError(String s, int i, byte[] bytes) {
                // The response can arrive after the fragment is detached, when getActivity returns
                // null, so nothing is shown then.
                if (getActivity() == null) {
                    return;
                }
                // The numeric error code i is appended to the message text.
                Toast.makeText(getActivity(), getString(R.string.notification_create_error) + i, Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(Answer responds) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), getString(R.string.notification_create_created), Toast.LENGTH_LONG).show();
                ((BNetActivity) getActivity()).removeLastFragment();
            }
        }, "api/notification/createnotification");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView = (CreateNotificationView) inflater.inflate(R.layout.nemplads_notification_create_fragment, container, false);
        createView.setNotificationListener(this);
        return createView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance(Config.locale);
        // Uses the end of the chosen day, so today passes the future check while any earlier day
        // fails.
        cal.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        if (Calendar.getInstance(Config.locale).before(cal)) {
            selectedStartDate = cal;
            // The institution list depends on the date, so a new date drops the old choice before
            // the reload.
            selectedInstitution = null;
            createView.setSelectedDayCare(null);
            createView.setSelectedDate(cal.getTime());
            createView.startLoadingDayCares();
            updateInstitutions();
        } else {
            Toast.makeText(getActivity(), getString(R.string.notification_create_chose_date_in_future), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDayCareSelected(Institution institution) {
        selectedInstitution = institution;
        createView.setSelectedDayCare(institution);
    }

    @Override
    public void onSelectDateClicked() {
        Bundle bundle = new Bundle();
        // Pre-fills the picker with the current start date; Month is zero-based, as Calendar
        // returns it.
        bundle.putInt("Day", selectedStartDate.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("Month", selectedStartDate.get(Calendar.MONTH));
        bundle.putInt("Year", selectedStartDate.get(Calendar.YEAR));
        DatePickerFragment picker = new DatePickerFragment();
        picker.setArguments(bundle);
        picker.setCallback(this);
        picker.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onSelectDayCareClicked() {
        SelectDayCareDialogFragment frag = new SelectDayCareDialogFragment();
        frag.setDayCares(currentInstitutions);
        frag.setCallback(this);
        frag.show(getFragmentManager(), "dayCareSelect");
    }

    private void updateInstitutions() {
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        handles.nemplads_getRelevantInstitutions(childId, selectedStartDate.getTime(), new NetworkListener<Institution[]>() {
            @Override
            public void onError(String s, int i, byte[] bytes) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(Institution[] institutions) {
                // The loading state started in onDateSet ends here on success; on error only the
                // message is shown.
                createView.finishLoadingDayCares();

                // Arrays.asList wraps the array as a fixed-size list backed by it.
                currentInstitutions = Arrays.asList(institutions);

            }
        });
    }
}
