/*
 * Shows a child's enrollments, a municipality proposal and the actions open to that child, and
 * lets the user confirm a resignation, cancellation or registration. When the activity is created
 * it reads childId and childName from the arguments and starts three fetches, whose callbacks fill
 * selfServiceView. runningTasks counts finished fetches, so the loading indicator stays on until
 * all three have reported, by success or error. User choices come back from the view through the
 * SelfServiceListener methods, and each sends one request. On a reply it shows an alert and
 * re-attaches the activity's current fragment. onCreateView must run before any callback, since
 * every callback uses selfServiceView.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import dk.velberel.bnet.models.nemplads.Action;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.AnswerTypes;
import dk.velberel.bnet.models.nemplads.Enrollment;
import dk.velberel.bnet.models.nemplads.MunicipalityPropose;
import dk.velberel.bnet.models.nemplads.strategies.ResignationEndDateStrategy;
import dk.velberel.bnet.views.nemplads.SelfServiceView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SelfServiceFragment extends Fragment implements SelfServiceView.SelfServiceListener
{
	/**
	 * Set in onCreateView and used by every network and dialog callback.
	 */
	public SelfServiceView selfServiceView;
	
	public int childId;
	/**
	 * Number of the three initial fetches that have finished, by success or error. Reaching 3
	 * turns loading off.
	 */
	public int runningTasks = 0;
	
	/**
	 * Static, so it is shared by every instance. It is set from the arguments in
	 * onActivityCreated, falls back to fixed text when absent, and is handed to setActions.
	 */
	public static String childName;
	
	/**
	 * Receives the day picked in the resignation date picker and sends the resignation only if
	 * that day is valid.
	 */
	public class ActionResignationCallback implements DatePickerDialog.OnDateSetListener
	{
		private Action action;
		private ResignationEndDateStrategy endDateStrategy;
		
		public ActionResignationCallback(Action action) {
			this.action = action;
			
			// Taken from Config once per callback, so the same strategy both checks the date and
			// describes the requirement when the check fails.
			this.endDateStrategy = Config.getResignationEndDateStrategy();
		}
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			Calendar cal = Calendar.getInstance(Config.locale);
			// The time is set to 23:59:59 so the whole picked day counts. If the earliest end date
			// is a day at 00:00, picking that same day gives 23:59:59, which is later, and passes
			// this check. monthOfYear is 0-based like Calendar.MONTH, so it is passed as is.
			cal.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
			
			// Both the earliest end date and the strategy must accept the date. Otherwise only a
			// toast is shown and nothing is sent.
			if (cal.getTimeInMillis() > this.action.getEarliestEndDate().getTime() && this.endDateStrategy.isValidDate(cal))
			{
				selfServiceView.setLoading(true);
				// The chosen date is written into the action first, because performResignationTask
				// reads it back through getEndDate.
				this.action.setEndDate(cal.getTime());
				performResignationTask(this.action);				
			}
			else
			{
				Toast.makeText(getActivity(), this.endDateStrategy.getEndDateRequirementDescription(getActivity()), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Resets the counter before starting three independent fetches. They may complete in any
	 * order, and each completion calls updateViewLoading once.
	 */
	private void getData()
	{
		runningTasks = 0;
		VolleyFeedHandles vf = new VolleyFeedHandles(getActivity());
		getEnrollmentsTask(vf);
		getMunicipalityProposesTask(vf);
		getActionTask(vf);
	}
	
	private void getActionTask(VolleyFeedHandles vf)
	{
		vf.nemplads_getActionsTask(childId, new NetworkListener<Action[]>()
		{
			@Override
			public void onError(String errorMessage, int responseCode, byte[] json) 
			{
				// An error toast is shown and the failed fetch still counts towards
				// updateViewLoading(), so the loading indicator is switched off.
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();				
				updateViewLoading();
			}

			@Override
			public void acceptResponse(Action[] data)
			{
				// Arrays.asList gives a fixed-size list backed by the response array.
				List<Action> actions = Arrays.asList(data);
				selfServiceView.setActions(childName, actions);
				updateViewLoading();
			}
		});
	}
	
	private void getEnrollmentsTask(VolleyFeedHandles vf)
	{
		vf.nemplads_getEnrollmentsTask(childId, new NetworkListener<Enrollment[]>()
		{
			@Override
			public void onError(String errorMessage, int responseCode, byte[] json)
			{
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();				
				updateViewLoading();
			}

			@Override
			public void acceptResponse(Enrollment[] data)
			{
				List<Enrollment> e = Arrays.asList(data);	
				selfServiceView.setEnrollments(e);
				updateViewLoading();
			}
		});
	}
	
	private void getMunicipalityProposesTask(VolleyFeedHandles vf)
	{
		vf.nemplads_getMunicipalityProposesTask(childId, new NetworkListener<MunicipalityPropose>()
		{
			@Override
			public void onError(String errorMessage, int responseCode, byte[] json) 
			{
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();				
				updateViewLoading();
			}

			@Override
			public void acceptResponse(MunicipalityPropose data) 
			{
				selfServiceView.setProposal(data);
				updateViewLoading();
			}
		});
	}
	
	/**
	 * A resignation opens a date picker preset to the action's current end date. A cancellation
	 * asks for confirmation first. Other action types are ignored.
	 */
	@Override
	public void onActionClicked(Action action) 
	{
		switch (action.getActionType())
		{
		case ConfirmResignation:
		{
			Calendar cal = Calendar.getInstance(Config.locale);
			cal.setTime(action.getEndDate());
			
			Bundle bundle = new Bundle();
			bundle.putString("Message",action.getConfirmDescription());
			bundle.putString("ConfirmText",getString(R.string.registration_not_specified));
			bundle.putInt("Day", cal.get(Calendar.DAY_OF_MONTH));
			// Calendar.MONTH is 0-based, which matches what the date picker expects and returns.
			bundle.putInt("Month", cal.get(Calendar.MONTH));
			bundle.putInt("Year", cal.get(Calendar.YEAR));
			
			DatePickerFragment dpf = new DatePickerFragment();
			dpf.setArguments(bundle);
			dpf.setCallback(new ActionResignationCallback(action));
			dpf.show(getFragmentManager(), "datePicker");
		}
		break;
		case ConfirmCancellation:
		{
			// The positive button turns loading on and sends the cancellation. The negative button
			// has no listener and only closes the dialog.
			new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.nemplads_selfservice_registration_cancel_registration))
			.setMessage(action.getConfirmDescription())
			.setPositiveButton(getString(R.string.nemplads_selfservice_registration_cancel_registration),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							selfServiceView.setLoading(true);
							performCancellationTask(action);
						}
					})
			.setNegativeButton(getString(R.string.Aflys), null)
			.create()
			.show();
		}
		break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Bundle.getInt returns 0 when "childId" is absent.
		childId = getArguments().getInt("childId");	
		
		childName = getArguments().getString("childName");
		if (childName == null)
			childName = "intet navn";
		
		getData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout root must be a SelfServiceView for this cast to work. Loading starts on and
		// is turned off by updateViewLoading after three fetches.
		selfServiceView = (SelfServiceView)inflater.inflate(R.layout.nemplads_selfservice_fragment, container, false);
		selfServiceView.setSelfServiceListener(SelfServiceFragment.this);
		selfServiceView.setLoading(true);
		return selfServiceView;
	}

	/**
	 * Sends an accepted proposal straight away: a registration becomes an enrollment, and a
	 * resignation uses the action's own end date. No date picker is shown and loading is not
	 * switched on.
	 */
	@Override
	public void onMunicipalityProposalAccepted(Action action)
	{
		switch (action.getActionType())
		{
		case ConfirmRegistration:
		{
			performEnrollment(action);
		}
		break;
		case ConfirmResignation:
		{
			performResignationTask(action);
		}
		break;
		}		
	}

	private void performEnrollment(Action action)
	{
		VolleyFeedHandles vf = new VolleyFeedHandles(getActivity());
		vf.nemplads_performEnrollmentTask(action.getChildObjectId(),
				action.getInstitutionObjectId(), 
				action.getDate(), 
				action.getEndDate(),
				action.getDate(), 
				new NetworkListener<Answer>()
				{
					@Override
					public void onError(String errorMessage, int responseCode, byte[] json) 
					{
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
						
						// On error only the loading indicator is cleared. No alert is shown and no
						// refresh happens.
						selfServiceView.setLoading(false);					
					}

					@Override
					public void acceptResponse(Answer answer)
					{
						String title = (answer.getAnswerType() == AnswerTypes.Yes) ? 
								getString(R.string.nemplads_selfservice_registration_registered)
								:  
								getString(R.string.nemplads_selfservice_registration_not_completed);
						
						showAlert(answer, title);
						// Refresh runs whether the answer is Yes or not.
						refresh();
					}
		});		
	}
	
	private void performResignationTask(Action action)
	{
		VolleyFeedHandles vf = new VolleyFeedHandles(getActivity());
		// Unlike enrollment and cancellation, the child is identified here by this fragment's
		// childId, not by the action's child object id.
		vf.nemplads_performResignationTask(childId, 
				action.getInstitutionObjectId(), 
				action.getDate(), 
				action.getEndDate(), 
				new NetworkListener<Answer>()
				{
					@Override
					public void onError(String errorMessage, int responseCode, byte[] json) 
					{
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
						
						selfServiceView.setLoading(false);					
					}

					@Override
					public void acceptResponse(Answer answer)
					{
						String title = (answer.getAnswerType() == AnswerTypes.Yes) ? 
								getString(R.string.nemplads_selfservice_resignation_registered)
								:  
								getString(R.string.nemplads_selfservice_resignation_not_completed);
						
						showAlert(answer, title);
						refresh();
					}
		});		
	}
	
	private void performCancellationTask(Action action)
	{
		VolleyFeedHandles vf = new VolleyFeedHandles(getActivity());
		vf.nemplads_performCancellationTask(action.getChildObjectId(), 
				action.getInstitutionObjectId(), 
				action.getDate(), 
				new NetworkListener<Answer>()
				{
					@Override
					public void onError(String errorMessage, int responseCode, byte[] json) 
					{
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
						
						selfServiceView.setLoading(false);					
					}

					@Override
					public void acceptResponse(Answer answer)
					{
						String title = (answer.getAnswerType() == AnswerTypes.Yes) ? 
								getString(R.string.nemplads_selfservice_registration_canceled)
								:  
								getString(R.string.nemplads_selfservice_registration_cancellation_not_completed);
						
						showAlert(answer, title);
						refresh();
					}
		});				
	}
	
	/**
	 * Detaching and then attaching the activity's current fragment in one transaction rebuilds its
	 * view, so its view-creation callbacks run again. The activity must be a BNetActivity.
	 */
	private void refresh()
	{
		Fragment currentFragment = ((BNetActivity)getActivity()).getCurrentFragment();
		getActivity().getSupportFragmentManager().beginTransaction().detach(currentFragment).attach(currentFragment).commit();
	}
 
	private void showAlert(final Answer answer, String title)
	{
		// A Yes answer shows its description; any other answer shows its error message.
		String message = (answer.getAnswerType() == AnswerTypes.Yes) ? 
				answer.getDescription() : answer.getErrorMessage(); 
		
		new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(getString(R.string.generic_button_text_ok), 
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						// Only after a Yes does OK replace the screen, with a new instance that
						// reuses this fragment's arguments.
						if (answer.getAnswerType() == AnswerTypes.Yes)
						{
							Fragment fragment = new SelfServiceFragment();
							fragment.setArguments(getArguments());
							((BNetActivity)getActivity()).switchFragment(fragment);
						}
					}
				})
		.create()
		.show();
	}
	
	/**
	 * synchronized keeps the increments from being lost. For example, two successes and one error
	 * still reach exactly 3 and clear loading.
	 */
	private synchronized void updateViewLoading()
	{
		this.runningTasks += 1;
		if (this.runningTasks == 3)
			selfServiceView.setLoading(false);
	}
	
	/**
	 * Opens the search screen with only childId in its arguments; childName is not passed on.
	 */
	@Override
	public void onSearchClicked() 
	{
		Bundle bundle = new Bundle();
		bundle.putInt("childId", this.childId);
		Fragment fragment = new SearchFragment();
		fragment.setArguments(bundle);
		((BNetActivity)getActivity()).switchFragment(fragment);	
	}
}
