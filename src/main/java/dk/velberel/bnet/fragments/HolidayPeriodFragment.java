/*
 * Shows the holiday periods of every child of the profile in one list and opens a period for
 * answering. fetchHolidayData clears the adapter and sends one request per child. Each answer,
 * success or failure, calls childAnswered, which counts down childCount; when the count reaches
 * zero it redraws the list and stops the spinner. A tap makes sure the child's institution opening
 * hours are cached, then starts HolidayPeriodActivity. Returning from that activity reloads the
 * whole list.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.HolidayPeriodActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists the holiday periods of all of the profile's children, one request per child; a tap opens
 * the period's care requirements once the opening hours of the child's institution are cached.
 */
public class HolidayPeriodFragment extends BaseFragment implements HistoryAdapter.OnItemClick {

    private LinearLayoutManager mLayoutManager;
    private HistoryAdapter adapter;
    private ImageView empty;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Requests still unanswered in the current fetch; fetchHolidayData sets it and childAnswered
     * counts it down.
     */
    private int childCount;
    private EmptyRecyclerView history;
    private List<ListItem> list = new ArrayList<>();

    /**
     * Fetch the holiday periods of every child; each period is marked with the child it was
     * fetched for.
     */
    private void fetchHolidayData() {
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        // Clearing first keeps a refresh from adding the new periods on top of the old rows.
        adapter.clear();
        // The count is set before any request is sent. With two children it goes 2, 1, 0 across
        // the answers, and the redraw runs on the second answer.
        childCount = Profile.getInstance().getChildList().size();
        for (final Child child : Profile.getInstance().getChildList()) {
            handles.getHolidayPeriods(child.id, new NetworkListener<HolidayPeriod[]>() {
                @Override
                public void acceptResponse(HolidayPeriod[] response) {
                    if (response != null) {
                        for (HolidayPeriod period : response) {
                            // The tag lets itemClicked find the child again, since the adapter
                            // hands back only the period.
                            period.relavantFor = child.id;
                            adapter.addItem(period);
                        }
                    }
                    // A null response still counts as an answer.
                    childAnswered();
                }

                @Override
                public void onError(String error, int errorCode, byte[] errorBody) {
                    if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // After an unauthorized answer the user is logged out; the answer is still
                        // counted below.
                        ViewUtils.logUserOut(getActivity());
                    }
                    childAnswered();
                }
            });
        }
    }

    /**
     * The list is redrawn once, after the last child has answered.
     */
    private void childAnswered() {
        childCount--;
        if (childCount == 0) {
            adapter.notifyDataSetChanged();
            // The empty placeholder is attached only when no child returned any period.
            if (adapter.getItemCount() == 0) {
                history.setEmptyView(empty);
            }
            swipeContainer.setRefreshing(false);
        }
    }

    public static HolidayPeriodFragment newInstance() {
        HolidayPeriodFragment fragment = new HolidayPeriodFragment();
        fragment.init();
        return fragment;
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchHolidayData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The illness screen's layout is reused; its add button is hidden below, as this list has
        // no create action.
        View returnable = inflater.inflate(R.layout.fragment_illness, container, false);

        swipeContainer = returnable.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        // Posted so the spinner is switched on from the view's message queue after this method
        // returns; childAnswered switches it off.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        history = returnable.findViewById(R.id.dual_header_history_container);
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) returnable, Profile.getInstance().childList);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

        empty = returnable.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        topbar = returnable.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.holiday_periods_toolbar_header), false, false);

        FloatingActionButton fab = returnable.findViewById(R.id.fragment_illness_fab);
        fab.setVisibility(View.GONE);

        // The first load starts as the view is built; pull-to-refresh and onActivityResult start
        // the later ones.
        fetchHolidayData();

        return returnable;
    }

    public void init() {
    }

    @Override
    public void normalResume() {
    }

    /**
     * Answers can be changed until the end of the deadline day.
     */
    private boolean isEditable(HolidayPeriod period) {
        if (period.Deadline == null) {
            return true;
        }
        // Whole days are compared, not times. Today counts when its year is earlier than the
        // deadline's, or the same year on or before the deadline's day of year. With the deadline
        // on day 70, a tap at any hour of day 70 gives true and day 71 gives false; a deadline in
        // the next year gives true whatever today's day.
        Calendar today = Calendar.getInstance();
        Calendar deadline = Calendar.getInstance();
        deadline.setTime(period.Deadline);
        int todayYear = today.get(Calendar.YEAR);
        int deadlineYear = deadline.get(Calendar.YEAR);
        return todayYear < deadlineYear || (todayYear == deadlineYear
                && today.get(Calendar.DAY_OF_YEAR) <= deadline.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    public void itemClicked(HistoryItemView view, int position) {
        final HolidayPeriod period = (HolidayPeriod) adapter.getItem(position);
        // relavantFor holds the id set in fetchHolidayData; if no child of the profile has that id
        // any more, the tap does nothing.
        final Child child = Profile.getInstance().getChildById(period.relavantFor);
        if (child == null) {
            return;
        }
        // The care requirement rows clamp their times to the institution's opening hours, which
        // they read from the cache.
        if (AppCacheUtils.getInstance(getContext()).getOpeningHours(child.InstitutionId) != null) {
            openHolidayPeriod(period);
        } else {
            swipeContainer.setRefreshing(true);
            new VolleyFeedHandles(getActivity()).getOpeningHours(child.InstitutionId, new NetworkListener<InstitutionOpeningHours>() {
                @Override
                public void acceptResponse(InstitutionOpeningHours openingHours) {
                    swipeContainer.setRefreshing(false);
                    // A null answer only stops the spinner, and the period is not opened.
                    if (openingHours != null) {
                        // Cached by institution, so later taps for any child of that institution
                        // open at once.
                        AppCacheUtils.getInstance(getContext()).putOpeningHours(child.InstitutionId, openingHours);
                        openHolidayPeriod(period);
                    }
                }

                @Override
                public void onError(String error, int errorCode, byte[] errorBody) {
                    swipeContainer.setRefreshing(false);
                }
            });
        }
    }

    private void openHolidayPeriod(HolidayPeriod period) {
        Intent intent = new Intent(getActivity(), HolidayPeriodActivity.class);
        intent.putExtra("item", period);
        // Editability is judged at the moment of the tap and passed along with the period.
        intent.putExtra("isEditable", isEditable(period));
        // Request code 1; onActivityResult looks at neither the code nor the result and reloads
        // the list on any return.
        startActivityForResult(intent, 1);
    }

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
}
