/*
 * Shows the profile's vacation periods in a pull-to-refresh list. getRealView builds the views and
 * the HistoryAdapter, then calls fetchHolidayData. That method clears the adapter, requests
 * periods for the profile id and flattens every wrapper's periods into the adapter.
 * Pull-to-refresh and every return from VacationPeriodActivity run the same fetch again. Tapping a
 * period opens that activity only up to the period's last edit date. On pause, the adapter's
 * delete queue is uploaded when a profile id is set.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.VacationPeriodActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodWrapper;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VacationPeriodFragment extends BaseFragment implements HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener {

    private LinearLayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;
    private HistoryAdapter adapter;
    private ImageView empty;
    private SwipeRefreshLayout swipeContainer;
    private int childCount;
    private EmptyRecyclerView history;
    private List<ListItem> list = new ArrayList<>();

    /**
     * Fetch all the holiday data from the API.
     */
    private void fetchHolidayData() {
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        // The list is emptied before the request, so entries disappear until the response arrives,
        // and stay gone if it fails, because onError only notifies and stops the spinner.
        adapter.clear();
            handles.getVacationPeriods(Profile.getInstance().id, new NetworkListener<VacationPeriodWrapper[]>() {
                @Override
                public void acceptResponse(VacationPeriodWrapper[] response) {
                    for(VacationPeriodWrapper periodWrapper : response) {
                        for (VacationPeriod period : periodWrapper.VacationPeriods) {
                            // Each period is stamped with the ChildId of the wrapper that holds
                            // it. For example, a wrapper with ChildId 7 and three periods adds
                            // three items, all carrying ChildId 7.
                            period.ChildId = periodWrapper.ChildId;
                            adapter.addItem(period);
                        }
                    }
                    // Notified once after all items are added, not once per item.
                    adapter.notifyDataSetChanged();
                    // Both the success and the error path stop the spinner.
                    swipeContainer.setRefreshing(false);
                }

                @Override
                public void onError(String error, int errorCode, byte[] errorBody) {
                    adapter.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);
                }
            });
    }


    public static VacationPeriodFragment newInstance() {
        VacationPeriodFragment fragment = new VacationPeriodFragment();
        fragment.init();
        return fragment;
    }

    /**
     * The spinner is set explicitly so it also shows when refresh is reached without a swipe
     * gesture.
     */
    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchHolidayData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_illness layout is reused, and every view id below comes from it. Its root
        // must be a RelativeLayout, or the cast passed to the adapter below throws
        // ClassCastException.
        View returnable = inflater.inflate(R.layout.fragment_illness, container, false);

        // prepare the SwipeRefreshLayout
        swipeContainer = returnable.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        swipeContainer.setColorSchemeResources(R.color.main);

        // Posted to the view's message queue, so the spinner turns on after this method returns
        // and shows while the initial fetch below is running.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        // layout manager
        history = returnable.findViewById(R.id.dual_header_history_container);
        adapter = new HistoryAdapter( list, getContext(),(RelativeLayout) returnable, Profile.getInstance().childList);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);

        // set adapter
        history.setAdapter(adapter);

        //empty
        empty = returnable.findViewById(R.id.dual_header_empty);


        this.adapter.setOnItemClickedListener(this);

        // Swipes go through PostItemTouchHelperCallback in RESTORE mode, and this fragment is
        // registered as the adapter's SwipeListener below.
        PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);

        adapter.setSwipeListener(this);

        // The inherited topbar field is assigned before setupTopbar, which takes no view argument.
        topbar = returnable.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.VacationBooking), false, false);


        childCount = Profile.getInstance().getChildList().size();


            // The shared layout contains a floating action button that this screen hides.
            FloatingActionButton fab = returnable.findViewById(R.id.fragment_illness_fab);
            fab.setVisibility(View.GONE);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //make network call to fetch vacation periods
        fetchHolidayData();

        return returnable;
    }

    public void init() {
    }


    @Override
    public void normalResume() {
    }

    /**
     * Dates are compared by year, then by day of year, and the time of day is ignored. If the last
     * edit date is day 120 of the current year, a tap on day 120 opens the editor and a tap on day
     * 121 does nothing. A last edit date in a later year always allows the edit.
     */
    @Override
    public void itemClicked(HistoryItemView view, int position) {
        // Only allow edits until the period's last edit date
        Calendar today = Calendar.getInstance();
        Calendar periodLastEditDate = Calendar.getInstance();
        periodLastEditDate.setTime(((VacationPeriod) adapter.getItem(position)).LastEditDate);
        int todayYear = today.get(Calendar.YEAR);
        int lastEditYear = periodLastEditDate.get(Calendar.YEAR);
        if(todayYear < lastEditYear || (todayYear == lastEditYear
                && today.get(Calendar.DAY_OF_YEAR) <= periodLastEditDate.get(Calendar.DAY_OF_YEAR))) {
            Intent intent = new Intent(getActivity(), VacationPeriodActivity.class);
            // The VacationPeriod is sent as an extra, so it must be Serializable or Parcelable.
            intent.putExtra("item", (VacationPeriod) adapter.getItem(position));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onItemArchive(ListItem item, int position) {
    }

    @Override
    public void onItemDelete(ListItem item, int position) {
    }


    /**
     * The list is fetched again whatever the requestCode or resultCode, so even a cancelled edit
     * reloads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        fetchHolidayData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The upload is skipped when the profile id is 0, or when the view was never created and
        // adapter is still null.
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }

}
