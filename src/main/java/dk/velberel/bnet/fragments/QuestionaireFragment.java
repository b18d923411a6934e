/*
 * Shows the questionnaires for every child the profile grants permission access to, in a
 * swipe-to-refresh list. getRealView builds the list, adapter and swipe handling, sets childCount
 * to the number of such children and starts the first fetch, and fetchData clears the adapter and
 * sends one request per child. Each callback tags its questionnaires with the child's id, adds
 * them and counts childCount down; the callback that brings it to zero refreshes the list, stores
 * in the app cache whether anything loaded, shows the empty image if not, and stops the spinner.
 * Tapping an item opens it in QuestionaireActivity, and returning from there refetches.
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
import dk.velberel.bnet.activities.quickmenu.QuestionaireActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * QuestionaireFragment
 */
public class QuestionaireFragment extends BaseFragment implements HistoryAdapter.OnItemClick {
    /**
     * Handed to the HistoryAdapter as its item list.
     */
    private List<ListItem> list = new ArrayList<>();

    private EmptyRecyclerView history;
    private HistoryAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeContainer;
    private ImageView empty;

    /**
     * Read once from the Profile singleton when the fragment object is constructed; the fetch
     * loop, the countdown reset and the adapter all use this same list, so this instance does not
     * pick up children granted access later.
     */
    private List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PERMISSION);

    /**
     * Number of child responses still awaited in the current fetch; it is set to the child count
     * in getRealView and reset to it when a fetch completes, so it must equal
     * childrenWithAccess.size() whenever fetchData starts.
     */
    private int childCount;


    /**
     * Clears the adapter before sending requests so a refetch does not duplicate items; responses
     * can arrive in any order and are appended as each one comes in.
     */
    private void fetchData() {
        VolleyFeedHandles handler = new VolleyFeedHandles(getActivity());
        adapter.clear();
        for (final Child child : childrenWithAccess) {
            handler.getQuestionnaire(child.id, new NetworkListener<Questionnaire[]>() {
                @Override
                public void acceptResponse(Questionnaire[] response) {
                    for (Questionnaire q : response) {
                        // Records on each item the id of the child whose request returned it.
                        q.setUserId(child.id);
                        adapter.addItem(q);
                    }
                    // Countdown example: with 3 children childCount goes 3, 2, 1, 0, and only the
                    // response that reaches 0 notifies the adapter and resets the counter to 3 for
                    // the next fetch.
                    childCount--;
                    if (childCount == 0) {
                        adapter.notifyDataSetChanged();
                        childCount = childrenWithAccess.size();
                        // Stores true through setIllnessAbsense when at least one questionnaire
                        // was loaded, false when none were.
                        AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() != 0);
                        if (adapter.getItemCount() == 0) {
                            history.setEmptyView(empty);
                        }
                        swipeContainer.setRefreshing(false);
                    }
                }

                @Override
                public void onError(String message, int statusCode, byte[] networkResponse) {
                    // A failed child still counts as answered, so the list can finish loading.
                    acceptResponse(new Questionnaire[0]);
                }
            });
        }
    }

    public static QuestionaireFragment newInstance(){
        QuestionaireFragment fragment = new QuestionaireFragment();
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

        // Posted to the view's message queue, so the spinner is switched on once the view is
        // attached rather than during inflation.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        history = root.findViewById(R.id.dual_header_history_container);
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) root, childrenWithAccess);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);
        empty = root.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);

        topbar = root.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.Tilladelser), false, false);

        // Must be set before the fetch below, because every callback counts this value down.
        childCount = childrenWithAccess.size();

        FloatingActionButton fab = root.findViewById(R.id.fragment_illness_fab);
        fab.setVisibility(View.GONE);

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
        Intent intent = new Intent(getActivity(), QuestionaireActivity.class);
        // The cast holds because fetchData only adds Questionnaire objects to the adapter.
        intent.putExtra("item", (Questionnaire) adapter.getItem(position));
        startActivityForResult(intent, 1);
    }

    /**
     * Runs for any request code and result, including a cancelled activity, and reloads
     * everything; the counter is back at the full child count once the previous fetch has
     * finished.
     */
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
    public void normalResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Queued deletions are sent only while a profile is loaded (non-zero id) and the view has
        // been built, since adapter stays null until getRealView runs.
        if (Profile.getInstance().id != 0) {
            if (adapter != null) {
                adapter.uploadAndEmptyDeleteQueue();
            }
        }
    }


}
