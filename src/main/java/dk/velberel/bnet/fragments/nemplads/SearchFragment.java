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
import dk.velberel.bnet.fragments.pickers.DatePickerFragment;
import dk.velberel.bnet.views.nemplads.SearchView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment which asks the user for date and whether they want to search for a specific institution or simply needs a place
 */
public class SearchFragment extends Fragment implements SearchView.SearchListener, DatePickerDialog.OnDateSetListener {
    private SearchView searchView;

    private int childId;

    /**
     * Defaults to searching for a specific institution, which matches the initial search button
     * state.
     */
    private boolean favorsInstitution = true;
    private Date selectedStartDate;

    /**
     * For example, on the 20th of one month this returns the 1st of the next month, with the
     * current time of day kept. December rolls over to January of the next year.
     */
    private Date firstDateInComingMonth() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Set the date to be the first day of next month
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        date = cal.getTime();

        return date;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After a state restore, the old callback on a still-open date picker points at a dead
        // fragment instance, so it is rebound to this one. The day care dialog is dismissed rather
        // than rebound.
        super.onActivityCreated(savedInstanceState);

        // If restoring state - reset listener callbacks
        if (savedInstanceState != null) {
            // Check if the date picker is still opened
            DatePickerFragment datePickerFragment = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePicker");
            // Dismiss a day care selection dialog that is still opened
            SelectDayCareDialogFragment selectDayCareDialogFragmentFragment = (SelectDayCareDialogFragment) getFragmentManager().findFragmentByTag("dayCareSelect");


            if (datePickerFragment != null) {
                datePickerFragment.setCallback(this);
            }

            if (selectDayCareDialogFragmentFragment != null) {
                selectDayCareDialogFragmentFragment.dismiss();
            }
        }

        // A date kept from an earlier visit is retained, and only a missing one is defaulted.
        if (selectedStartDate == null) {
            // If not set, set to first day of the month in the coming month
            selectedStartDate = firstDateInComingMonth();
        }

        // Get the child id
        childId = getArguments().getInt("childId");
    }

    // Super lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // See if the searchView already has been created
        if (searchView != null) {
            return searchView;
        }

        searchView = (SearchView) inflater.inflate(R.layout.nemplads_search_fragment, container, false);
        searchView.setSearchListener(this);

        // Set some states
        searchView.setFavorsInstitution(favorsInstitution);
        if (selectedStartDate == null) {
            searchView.setSelectedDate(firstDateInComingMonth());
        } else {
            searchView.setSelectedDate(selectedStartDate);
        }

        return searchView;
    }

    // Interaction

    @Override
    public void onSelectDateClicked() {
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedStartDate);
        args.putInt("Day", cal.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, and so is DatePicker's month, so no adjustment is needed.
        args.putInt("Month", cal.get(Calendar.MONTH));
        args.putInt("Year", cal.get(Calendar.YEAR));
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setArguments(args);
        datePickerFragment.setCallback(this);
        datePickerFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onFavorsInstitutionChanged(boolean changedTo) {
        favorsInstitution = changedTo;

        // Update the search view
        if (favorsInstitution) {
            // Update the search title
            searchView.setSearchButtonTitle(getString(R.string.nemplads_choose_institution));
        } else {
            searchView.setSearchButtonTitle(getString(R.string.Søg));
        }
    }

    @Override
    public void onSearchClicked() {
        // Prepare arguments
        Bundle args = new Bundle();
        args.putInt("childId", childId);
        // Sent as epoch milliseconds, which InstitutionOfferDetailFragment reads back with
        // getLong("startDate").
        args.putLong("startDate", selectedStartDate.getTime());

        if (favorsInstitution) {
            // Switch fragment to institution selection
            SelectInstitutionFragment fragment = new SelectInstitutionFragment();
            fragment.setArguments(args);
            ((BNetActivity) getActivity()).switchFragment(fragment);
        } else {
            // Switch to the result
            SearchResultFragment fragment = new SearchResultFragment();
            fragment.setArguments(args);
            ((BNetActivity) getActivity()).switchFragment(fragment);
        }
    }

    // DatePickerFragment

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Get current locale
        Locale locale = Config.locale;

        // Set the date, but verify the date is not in the past
        Calendar calendar = Calendar.getInstance(locale);
        // Setting 23:59:59 makes any date from today onward count as "after now", so today can
        // still be chosen, while earlier dates are rejected.
        calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        Calendar today = Calendar.getInstance(locale);
        if (today.before(calendar)) {
            selectedStartDate = calendar.getTime();
            searchView.setSelectedDate(calendar.getTime());
        } else {
            // Show a toast which indicates the to-be-selected date was in the past
            Toast.makeText(getActivity(), getString(R.string.nemplads_selfservice_choose_date_in_future), Toast.LENGTH_SHORT).show();
        }
    }
}
