/*
 * Shows the daily check-in messages of each child that has that feature enabled, keeping only
 * non-empty messages dated after the Calendar that ViewUtils.getYesterday returns. fetchData sends
 * one request per child with this fragment as the listener. acceptResponse counts the replies down
 * in childCount, and once the last one arrives it refreshes the list, spinner, cache flag and
 * empty view. onError passes an empty reply through acceptResponse, so a failed request still
 * counts. Tapping a message or the floating button opens DailyMessageActivity, and returning from
 * it refetches everything.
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
import dk.velberel.bnet.activities.quickmenu.DailyMessageActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.SimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyMessageFragment extends BaseFragment implements NetworkListener<DailyMessage[]>, HistoryAdapter.OnItemClick {
    private List<ListItem> list = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;

    private EmptyRecyclerView history;
    private HistoryAdapter adapter;
    private ImageView empty;
    private ItemTouchHelper mItemTouchHelper;
    private LinearLayoutManager mLayoutManager;

    /**
     * Read when the fragment object is constructed, so the profile must already hold its children
     * by newInstance time; refreshes reuse this same list.
     */
    private List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE);
    /**
     * Replies still expected in the current fetch. It is set to the child count in getRealView and
     * reset to that count each time it reaches zero.
     */
    private int childCount;

    @Override
    public void normalResume() {

    }

    private void fetchData() {
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
        adapter.clear();

        // One request per child, and each reply arrives separately in acceptResponse or onError.
        // With no children, no request is sent and acceptResponse is not called.
        for (Child child : childrenWithAccess) {
            feedHandles.getDailyMessages(child.id, this);
        }
    }

    private void init() {
    }

    static public DailyMessageFragment newInstance() {
        DailyMessageFragment mainFragment = new DailyMessageFragment();
        mainFragment.init();
        return mainFragment;
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    private List<DailyMessage> removeEmptyDailyMessages(DailyMessage[] objects) {
        ArrayList<DailyMessage> newObjects = new ArrayList<>();
        for (DailyMessage object : objects) {
            // Messages whose text is null or empty are dropped before the date check.
            if (object.Message != null && !object.Message.equals("")) {
                newObjects.add(object);
            }
        }
        return newObjects;
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_illness, container, false);
        swipeContainer = view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);
                // Deletions queued in the adapter are uploaded before the list is cleared and
                // fetched again.
                adapter.uploadAndEmptyDeleteQueue();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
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

        history = view.findViewById(R.id.dual_header_history_container);
        // The root view must be a RelativeLayout for this cast. The adapter gets the same child
        // list that the requests use.
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, childrenWithAccess);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

        empty = view.findViewById(R.id.dual_header_empty);

        adapter.setOnItemClickedListener(this);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);

        topbar = view.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.dailymessage_toolbar_header), false, false);
        // Set after the adapter is built and before fetchData, so the countdown matches the
        // requests about to be sent.
        childCount = childrenWithAccess.size();

        FloatingActionButton fab = view.findViewById(R.id.fragment_illness_fab);
        fab.setIcon(R.drawable.nav_besked);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DailyMessageActivity.class);
                // Opens the activity without an item extra; itemClicked passes a tapped message
                // under the same request code.
                startActivityForResult(intent, 111);
            }
        });

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        fetchData();

        return view;
    }

    @Override
    public void itemClicked(HistoryItemView view, int position) {
        Intent intent = new Intent(getActivity(), DailyMessageActivity.class);
        // Every row is cast to DailyMessage, as acceptResponse adds only DailyMessage items. The
        // message and its UserId go to the activity as extras.
        DailyMessage item = (DailyMessage) adapter.getItem(position);
        intent.putExtra("item", item);
        intent.putExtra("userid", item.UserId);
        startActivityForResult(intent, 111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return refetches, whatever the request or result code.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        fetchData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(String message, int errorCode, byte[] data) {
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ViewUtils.logUserOut(getActivity());
        }
        // An empty reply is still passed on, so childCount drops for the failed child and the
        // spinner can stop. A 401 logs the user out first.
        acceptResponse(new DailyMessage[0]);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }

    /**
     * synchronized on the fragment, so the handling of separate replies does not interleave.
     */
    @Override
    public synchronized void acceptResponse(DailyMessage[] object) {
        Calendar yesterday = ViewUtils.getYesterday();
        List<DailyMessage> dailyMessageList = removeEmptyDailyMessages(object);

        Calendar compareDate;
        for (DailyMessage item : dailyMessageList) {
            compareDate = Calendar.getInstance(Config.locale);
            compareDate.setTime(item.Date);
            // Strictly after: a message dated exactly at the yesterday Calendar is not shown.
            if (compareDate.after(yesterday)) {
                // Rows are appended without notification; the adapter is notified once, after the
                // last reply.
                adapter.addItem(item);
            }
        }
        // Example: with 3 children, the replies take childCount from 3 down to 0, and only the
        // third reply runs the block below.
        childCount--;

        if (childCount == 0) {
            adapter.notifyDataSetChanged();

            childCount = childrenWithAccess.size();
            swipeContainer.setRefreshing(false);

            //Update cache
            boolean isAbsent = adapter.getItemCount() != 0;
            // The cached flag is true when at least one message got through the filters.
            AppCacheUtils.getInstance(getContext()).setFutureDailyMessages(isAbsent);

            if (adapter.getItemCount() == 0) {
                history.setEmptyView(empty);
            }
        }
    }
}
