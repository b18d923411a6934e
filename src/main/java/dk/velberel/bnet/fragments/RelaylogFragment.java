/*
 * Lists relay logs for every child in the profile in a swipe-to-refresh list, with the fragment
 * itself acting as the network listener for all requests. getRealView builds the list, adapter and
 * swipe handling, sets childCount to the profile's child count and starts the first fetch;
 * fetchData clears the adapter and sends one getRelaylogs request per child. acceptResponse
 * appends each batch and counts childCount down, and at zero it refreshes the list, stores in the
 * app cache whether anything loaded, shows the empty image if nothing did, and stops the spinner.
 * Failed requests count as empty batches, and returning from a started activity refetches.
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
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.RelayLog;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RelaylogFragment
 */
public class RelaylogFragment extends BaseFragment implements NetworkListener<RelayLog[]>, HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener {
    private List<ListItem> list = new ArrayList<>();

    private EmptyRecyclerView history;
    private HistoryAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeContainer;
    private ImageView empty;

    /**
     * Responses still awaited in the current fetch; each acceptResponse call, including those made
     * from onError, takes one off it, so it must equal the child list size when fetchData runs.
     */
    private int childCount;


    private void fetchData() {
        VolleyFeedHandles handler = new VolleyFeedHandles(getActivity());
        adapter.clear();
        // Every request shares this fragment as its listener, so batches are not told apart by
        // child, only counted as they arrive.
        for (Child child : Profile.getInstance().getChildList()) {
            handler.getRelaylogs(child.id, this);
        }
    }

    public static RelaylogFragment newInstance(){
        RelaylogFragment fragment = new RelaylogFragment();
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
        // The adapter is given the profile's childList field directly, while fetchData and the
        // counter go through getChildList().
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) root, Profile.getInstance().childList);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);
        empty = root.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);

        // Registers this fragment for swipe callbacks, whose handlers in this class do nothing.
        adapter.setSwipeListener(this);

        topbar = root.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.transition), false, false);

        // Set before the first fetch so the countdown in acceptResponse starts from the full child
        // count.
        childCount = Profile.getInstance().getChildList().size();

        FloatingActionButton fab = root.findViewById(R.id.fragment_illness_fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), IllnessActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // Short delay before the first fetch.
        try{
            Thread.sleep(50);
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        fetchData();
        return root;
    }

    public void init(){

    }


    @Override
    public void itemClicked(HistoryItemView v, int position) {

    }

    /**
     * Synchronized on the fragment so a batch append and its countdown step run as one unit.
     * Example with two children: the first batch drops childCount from 2 to 1, the second to 0,
     * which triggers notifyDataSetChanged, a reset to 2, the cache flag and hiding the spinner.
     */
    @Override
    public synchronized void acceptResponse(RelayLog[] response) {
        adapter.addItems(response);
        childCount--;
        if (childCount == 0) {
            adapter.notifyDataSetChanged();
            childCount = Profile.getInstance().getChildList().size();
            // Stores true when at least one relay log was loaded and false when the list ended up
            // empty.
            AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() == 0  ? false : true);
            if (adapter.getItemCount() == 0) {
                history.setEmptyView(empty);
            }
            swipeContainer.setRefreshing(false);
        }

    }

    @Override
    public void onError(String message, int statusCode, byte[] networkResponse) {
        // A failed request is handled as an empty batch, so the countdown still reaches zero and
        // the spinner stops.
        acceptResponse(new RelayLog[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
    public void onPause() {
        super.onPause();
        // Queued deletions are uploaded only when a profile id is set and getRealView has already
        // created the adapter.
        if (Profile.getInstance().id != 0) {
            if (adapter != null) {
                adapter.uploadAndEmptyDeleteQueue();
            }
        }
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onItemDelete(ListItem listItem, int pos) {

    }

    @Override
    public void onItemArchive(ListItem listItem, int pos) {
    }
}
