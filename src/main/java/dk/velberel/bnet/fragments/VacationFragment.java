/*
 * Lists current and upcoming vacations for all children on the profile. fetchData clears the
 * adapter and sends one request per child, with this fragment as the listener for every one. Each
 * response adds the vacations whose last absent day is after yesterday, and childCount counts
 * responses down. When it reaches zero the adapter is redrawn, a cached flag records whether any
 * vacation is listed, the empty view is set if needed, and the spinner stops. Swipe-to-refresh and
 * returning from VacationActivity both start a new round.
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
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.SimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VacationFragment extends BaseFragment implements NetworkListener<Vacation[]>, HistoryAdapter.OnItemClick {

    private ImageView empty;
    private EmptyRecyclerView history;
    private List<ListItem> list = new ArrayList<>();
    private HistoryAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;

    private SwipeRefreshLayout swipeContainer;
    /**
     * Number of child responses still awaited in the current round; it starts at the child count
     * and is reset to it when a round finishes, so the next round can count down again.
     */
    private int childCount;

    /**
     * Clearing first means a new round replaces the list instead of appending to it. Items arrive
     * in response order, grouped by child.
     */
    private void fetchData() {
        final VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        adapter.clear();
        for (Child child : Profile.getInstance().getChildList()) {
            vfh.getVacationHistory(child.id, this);
        }
    }

    public static VacationFragment newInstance() {
        VacationFragment fragment = new VacationFragment();
        fragment.init();
        return fragment;
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_vacation, container, false);

        swipeContainer = root.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Calls the adapter's uploadAndEmptyDeleteQueue before refetching; onPause makes
                // the same call.
                adapter.uploadAndEmptyDeleteQueue();
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);

        // Posted to the view's queue so the spinner is switched on after the current setup has
        // finished.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        history = root.findViewById(R.id.dual_header_history_container);

        // The adapter receives this fragment's list, and acceptResponse adds items through the
        // adapter.
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) root, Profile.getInstance().childList);

        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

        empty = (ImageView) root.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        // Attaches the adapter-driven swipe and drag handling to the list.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);

        topbar = root.findViewById(R.id.dual_header_top_bar);
        String title = getResources().getString(R.string.Fri__ferie);
        setupTopbar(title, false, false);

        FloatingActionButton fabVacation = root.findViewById(R.id.fragment_vacation_fab);
        fabVacation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent vacationIntent = new Intent(getActivity(), VacationActivity.class);
                startActivityForResult(vacationIntent, 1);
            }
        });

        childCount = Profile.getInstance().getChildList().size();

        try {
            Thread.sleep(50);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        fetchData();
        return root;
    }

    @Override
    public void normalResume() {
    }

    @Override
    public void itemClicked(HistoryItemView view, int position) {
        // The cast shows Vacation is a subtype of Illness, which carries the UserId used for the
        // access check.
        Illness item = (Vacation) adapter.getItem(position);
        if (Profile.getInstance().doesChildHasAccess(item.UserId, ConfigUtils.CustomerFeatureType.VACATION)) {
            Intent intent = new Intent(getActivity(), VacationActivity.class);
            intent.putExtra("item", item);
            intent.putExtra("userid", item.UserId);
            // Uses the same request code as the add button; onActivityResult checks neither the
            // code nor the result and refetches either way.
            startActivityForResult(intent, 1);
        } else {
            AlertManager.showNoAccessToThisFeature(context);
        }

    }



    @Override
    public void onError(String desc, int statusCode, byte[] errorMsg) {
        // A failed child still counts as answered, so the countdown can finish.
        acceptResponse(new Vacation[0]);

    }

    @Override
    public void acceptResponse(Vacation[] vacations) {
        Calendar yesterday = ViewUtils.getYesterday();
        for (Illness vacation : vacations) {
            Calendar c = Calendar.getInstance(Config.locale);
            c.setTime(vacation.LastAbsentDay);
            // Vacations ending on or before the moment returned by getYesterday are dropped. Items
            // are added without notifying the adapter; the redraw happens once, when the round
            // ends.
            if (c.after(yesterday)) {
                adapter.addItem(vacation);
            }
        }
        // The list is finalized only after the last child's response. A child with no profile
        // children never reaches zero, so the spinner keeps running in that case.
        childCount -= 1;
        if (childCount == 0) {
            adapter.notifyDataSetChanged();
            childCount = Profile.getInstance().getChildList().size();
            // Caches true when at least one vacation is listed.
            AppCacheUtils.getInstance(getContext()).setVacationAbsense(adapter.getItemCount() != 0);
            if (adapter.getItemCount() == 0) {
                // The empty view is set only when nothing is listed; a later round with items does
                // not unset it here.
                history.setEmptyView(empty);
            }
            swipeContainer.setRefreshing(false);
        }


    }

    private void init() {

    }

    /**
     * Any return from VacationActivity, whether saved or cancelled, triggers a full reload.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is null until getRealView has run, and a zero profile id skips the call.
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }

}
