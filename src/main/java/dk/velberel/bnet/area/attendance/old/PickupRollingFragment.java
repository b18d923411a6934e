/*
 * Shows a child's rolling week schedule as a list that can be reordered, and sends the chosen week
 * order back to the server. On each resume the fragment asks the attendance manager to cache data
 * for the selected child. On success, refresh builds or refills the adapter from the cached
 * schedule, keeps the bus list and switches on the empty view when nothing is listed. The adapter
 * is created once, together with an ItemTouchHelper that it starts drags on through
 * OnStartDragListener. Tapping a row or the floating button opens the create activity with the
 * child id and bus list, and the top bar accept button posts the sorted week ids.
 */
package dk.velberel.bnet.area.attendance.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.manager.AttendanceManager;
import dk.velberel.bnet.area.attendance.manager.OnFinishCaching;
import dk.velberel.bnet.area.attendance.old.models.PickupRollingTouchHelperCallback;
import dk.velberel.bnet.area.attendance.old.models.ScheduleWeekItem;
import dk.velberel.bnet.area.attendance.old.other.PickupCreateRollingActivity;
import dk.velberel.bnet.area.attendance.old.other.PickupRollingAdapter;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PickupRollingFragment extends BaseFragment implements ChildConsumer {

	/**
	 * Set by newInstance or setChild and only stored in this field; its id is read when opening
	 * the editor and when posting the order, so it must be set before either runs.
	 */
	private Child currentSelectedChild;
	private SwipeRefreshLayout swipeContainer;
	private PickupRollingAdapter adapter;
	private ItemTouchHelper mItemTouchHelper;
	/**
	 * Taken from the latest schedule in refresh and passed on as an intent extra; null until the
	 * first refresh with a schedule.
	 */
	private PickupBus[] pickupBuses;
	private MenuTopbar topbar;
	private RelativeLayout undoContainer;
	private EmptyRecyclerView recyclerView;
	private TextView empty;

	/**
	 * Must run after the adapter exists, because the callback keeps that adapter; refresh calls it
	 * once, when it first creates the adapter. Long-press drag is off in the callback, so a drag
	 * begins only when the adapter's OnStartDragListener calls startDrag here.
	 */
	private void initItemHelpers() {
		ItemTouchHelper.Callback callback = new PickupRollingTouchHelperCallback(adapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(recyclerView);
	}

	/**
	 * Opens the editor for an existing week, taking the item from the adapter by position rather
	 * than using the passed item, and starts it without asking for a result.
	 */
	private void itemClicked(int position, ScheduleWeekItem item) {
		final Intent intent = new Intent(getActivity(), PickupCreateRollingActivity.class);
		intent.putExtra("childId", currentSelectedChild.id);
		intent.putExtra("pickupBuses", pickupBuses);
		intent.putExtra("item", adapter.get(position));
		startActivity(intent);
	}

	public static PickupRollingFragment newInstance(Child currentSelectedChild) {
		PickupRollingFragment fragment = new PickupRollingFragment();
		fragment.currentSelectedChild = currentSelectedChild;
		return fragment;
	}

	private void setEmptyView() {
		recyclerView.setEmptyView(empty);
	}

	@Override
	public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_pickup_rolling, container, false);
		topbar = (MenuTopbar) view.findViewById(R.id.relativeLayout3);
		final String title = getString(R.string.tabbar_item_attendance);
		topbar.setTitle(title);
		topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
			@Override
			public void onMenuRightClick() {
				updateWeekOrder();
			}
		}, MenuTopbar.MenuButtonType.ACCEPT);

		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
			}
		});

		swipeContainer.setColorSchemeResources(R.color.main);
		// The spinner is switched on through post, once the view is attached, and stays on until
		// refresh or cachingFailed turns it off.
		swipeContainer.post(new Runnable() {
			@Override
			public void run() {
				swipeContainer.setRefreshing(true);
			}
		});

		recyclerView = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);
		recyclerView.setHasFixedSize(true);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);

		// The cast holds only while the root of fragment_pickup_rolling is a RelativeLayout; the
		// adapter receives this root when it is created.
		undoContainer = (RelativeLayout) view;

		empty = (TextView) view.findViewById(R.id.fragment_pickup_rolling_empty);
		NBStyle.textView(empty, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_less_important);

		final FloatingActionButton button = (FloatingActionButton) view.findViewById(R.id.fragment_pickup_rolling_fab);
		button.setTitle(getString(R.string.pickup_rolling_week_new_plan));
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), PickupCreateRollingActivity.class);
				intent.putExtra("pickupBuses", pickupBuses);
				intent.putExtra("childId", currentSelectedChild.id);
				// Unlike a row tap, no existing item is passed, and the activity is started for a
				// result with request code 400.
				startActivityForResult(intent, 400);
			}
		});

		return view;
	}

	@Override
	public void normalResume() {
		requestSchedule();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// hasChanged is called only while a profile id is set and the adapter has been built.
		if (Profile.getInstance().id != 0) {
			if (adapter != null) {
				adapter.hasChanged();
			}
		}
	}

	/**
	 * A null schedule skips the rebuild, but the empty-view check and stopping the spinner still
	 * run. On later calls the existing adapter is cleared and given the new schedule before the
	 * weeks are added again.
	 */
	public void refresh(Schedule schedule) {
		if (schedule != null) {

			pickupBuses = schedule.BusList;
			if (adapter != null) {
				adapter.clear();
				adapter.setSchedule(schedule);
			} else {
				adapter = new PickupRollingAdapter(getContext(), schedule, new OnStartDragListener() {
					@Override
					public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
						mItemTouchHelper.startDrag(viewHolder);
					}
				}, undoContainer);
				adapter.setItemClickedListener(new OnItemClickedListener() {
					@Override
					public void itemClicked(int position, ScheduleWeekItem item) {
						PickupRollingFragment.this.itemClicked(position, item);
					}
				});
				initItemHelpers();
				recyclerView.setAdapter(adapter);
			}

			// The child is set on every refresh, so a child changed through setChild reaches the
			// adapter on the next reload.
			adapter.setCurrentChild(currentSelectedChild);

			// Weeks are added only when both the recurring attendance and its week list exist;
			// otherwise the adapter stays empty and the empty view is used.
			if (schedule.RecurringAttendance != null && schedule.RecurringAttendance.Weeks != null) {
				adapter.addAll(schedule.RecurringAttendance.Weeks);
			}
		}

		// The empty view is attached only when the adapter has no items; nothing here detaches it
		// again.
		if (adapter != null && adapter.getItemCount() == 0) {
			setEmptyView();
		}

		swipeContainer.setRefreshing(false);
	}

	public void requestSchedule() {
		// Selecting the child first fills the manager's cache, and refresh then reads the schedule
		// from there; if caching fails the spinner is stopped.
		AttendanceManager.Companion.getInstance().setSelectedChild(getContext(), currentSelectedChild, new OnFinishCaching() {
			@Override
			public void cachingSuccessful() {
				refresh(AttendanceManager.Companion.getInstance().getSchedule());
			}

			@Override
			public void cachingFailed() {
				swipeContainer.setRefreshing(false);
			}
		});
	}

	@Override
	public void setChild(@NotNull Child child) {
		// Only stores the child; the list is not reloaded until the next requestSchedule.
		currentSelectedChild = child;
	}

	/**
	 * Does nothing before the first refresh has built the adapter. The weeks are sorted by their
	 * natural order, so ScheduleWeeks' ordering sets the sequence of ids sent; each entry is cast
	 * to ScheduleWeeks to read its Id.
	 */
	public void updateWeekOrder() {
		if (adapter == null) {
			return;
		}
		final VolleyFeedHandles handles = new VolleyFeedHandles(getContext());
		final ArrayList<Integer> ids = new ArrayList<>();
		List weeks = adapter.getAll();
		Collections.sort(weeks);
		for (int i = 0; i < weeks.size(); i++) {
			ids.add(((ScheduleWeeks) weeks.get(i)).Id);
		}
		// Both outcomes hide the progress indicator and the accept button and then leave through
		// onBackPressed; an error also shows a general error toast.
		handles.putWeekOrder(currentSelectedChild.id, ids, new NetworkListener<JSONObject>() {
			@Override
			public void onError(String error, int code, byte[] body) {
				topbar.setProgressVisible(false);
				topbar.setRightVisibility(false);
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
				getActivity().onBackPressed();
			}

			@Override
			public void acceptResponse(JSONObject response) {
				topbar.setProgressVisible(false);
				topbar.setRightVisibility(false);
				getActivity().onBackPressed();
			}
		});
		// The changed flag is cleared right after the request is queued, before either callback
		// has run.
		adapter.setChanged(false);
	}

	public interface OnItemClickedListener {
		void itemClicked(int position, ScheduleWeekItem item);
	}

	public interface OnStartDragListener {
		void onStartDrag(RecyclerView.ViewHolder viewHolder);
	}
}
