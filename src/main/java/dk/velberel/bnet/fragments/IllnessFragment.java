/*
 * Shows the illness reports of the profile's children that last past yesterday, and lets the user
 * add, open and swipe away reports. fetchData clears the adapter and sends one history request per
 * child, with the fragment itself as listener. acceptResponse filters each answer into the
 * adapter. When childCount reaches zero it redraws the list, stores in the cache whether any
 * report is shown and stops the spinner. The adapter's delete queue is uploaded on pull-to-refresh
 * and on pause.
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
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.SimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists the current illness reports of all of the profile's children, requesting each child's
 * history separately and merging the results into one adapter.
 */
public class IllnessFragment extends BaseFragment implements NetworkListener<Illness[]>, HistoryAdapter.OnItemClick {

    private ImageView empty;
    private EmptyRecyclerView history;
    private List<ListItem> list = new ArrayList<>();
    private HistoryAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;

    private SwipeRefreshLayout swipeContainer;
    /**
     * Child answers still expected; set in getRealView and refilled in acceptResponse whenever it
     * reaches zero, not in fetchData.
     */
    private int childCount;

    /**
     * One request per child; acceptResponse counts down childCount to tell when every response is
     * in.
     */
    private void fetchData() {
        final VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        adapter.clear();
        for (Child child : Profile.getInstance().getChildList()) {
            // The fragment is the listener for every child, so all answers meet in acceptResponse
            // in the order they arrive.
            vfh.getIllnessHistory(child.id, this);
        }
    }

    public static IllnessFragment newInstance() {
        IllnessFragment fragment = new IllnessFragment();
        fragment.init();
        return fragment;
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_illness, container, false);

        swipeContainer = root.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs before refresh, which clears the adapter, so queued deletions are handed
                // off first.
                adapter.uploadAndEmptyDeleteQueue();
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        history = root.findViewById(R.id.dual_header_history_container);
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) root, Profile.getInstance().childList);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

        empty = root.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        // Swipes on the list are passed to the adapter through SimpleItemTouchHelperCallback.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);

        topbar = root.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.tabbar_item_sick), false, false);

        FloatingActionButton fab = root.findViewById(R.id.fragment_illness_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started with no extras, unlike itemClicked, which passes the report and its user
                // id; either way the return reloads the list.
                Intent intent = new Intent(getActivity(), IllnessActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // Set before the first fetch so its answers count down from the number of children; with
        // three children the redraw runs on the third answer.
        childCount = Profile.getInstance().getChildList().size();

        fetchData();
        return root;
    }

    @Override
    public void normalResume() {
    }

    @Override
    public void itemClicked(HistoryItemView view, int position) {
        // Only Illness objects are added to the adapter here, so the cast holds.
        Illness item = (Illness) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), IllnessActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("userid", item.UserId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onError(String desc, int statusCode, byte[] errorMsg) {
        // An unauthorized answer logs the user out and is not counted down.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ViewUtils.logUserOut(getActivity());
        } else {
            // A failed child still counts as answered, so the list can finish loading.
            acceptResponse(new Illness[0]);
        }
    }

    @Override
    public synchronized void acceptResponse(Illness[] illnesses) {
        Calendar yesterday = ViewUtils.getYesterday();
        for (Illness illness : illnesses) {
            Calendar c = Calendar.getInstance(Config.locale);
            c.setTime(illness.LastAbsentDay);
            // Only illnesses that last beyond yesterday are shown, so past ones are hidden.
            if (c.after(yesterday)) {
                adapter.addItem(illness);
            }
        }
        childCount -= 1;
        if (childCount == 0) {
            adapter.notifyDataSetChanged();
            // Refilled so the next fetch, from pull-to-refresh or onActivityResult, counts down
            // from the full number again.
            childCount = Profile.getInstance().getChildList().size();
            // Tells the sickness button whether to open this list or the report screen.
            AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() != 0);
            if (adapter.getItemCount() == 0) {
                // The empty placeholder is attached only when no report passed the filter.
                history.setEmptyView(empty);
            }
            swipeContainer.setRefreshing(false);
        }
    }

    private void init() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from IllnessActivity reloads the list.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped while the profile id is 0, or before getRealView has built the adapter.
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }
}
