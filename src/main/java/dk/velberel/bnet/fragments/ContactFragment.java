/*
 * Lists the contacts shared at the current child's institution in a pull-to-refresh list, below a
 * search row and an info row. setChild must supply the child before getRealView runs, because
 * fetchData reads the child's institution and id. fetchData rebuilds the adapter's rows and
 * appends the Contact objects returned by VolleyFeedHandles. The filter listener then narrows
 * those rows in place against a saved snapshot. Tapping a contact folds or unfolds it, tapping the
 * info row opens the contact permission settings, and on pause the adapter's delete queue is
 * uploaded.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.settings.ContactPermissionsPreferenceFragment;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.ContactItem;
import dk.velberel.bnet.sharedmenu.FilterDataItem;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.TextItem;
import dk.velberel.bnet.sharedmenu.TextItemView;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener, ChildConsumer {

    private List<ListItem> list = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    private EmptyRecyclerView history;
    private HistoryAdapter adapter;
    private ImageView empty;
    private FilterDataItem filterItem;

    /**
     * Snapshot of every row, taken at the first non-empty filter. Later filters search this
     * snapshot, so a shorter query can bring hidden rows back.
     */
    private List<?> oldItems;
    private String infoString;
    private String noParentsWishToShareString;
    private Child currentChild;
    /**
     * True while the adapter shows a filtered view, which means oldItems holds the unfiltered
     * rows.
     */
    private boolean hasFiltered = false;

    private void addContactItems(ArrayList<ListItem> list) {
        // The start index is read before adding so the range notification covers exactly the new
        // rows: 2 header rows plus 3 matches notify an insert of 3 rows at position 2.
        int startIndex = adapter.getItemCount();
        adapter.addItems(list);
        adapter.notifyItemRangeInserted(startIndex, list.size());
    }

    @Override
    public void onItemDelete(ListItem item, int index) {
    }

    @Override
    public void onItemArchive(ListItem item, int index) {
    }

    private void fetchData() {
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
        adapter.clear();

        // The filter row is created and wired only once and then reused on every refetch, so its
        // listener is not attached a second time.
        if (filterItem == null) {
            filterItem = new FilterDataItem();
            setupFilterListener();
        }

        // Within fetchData the first two rows are the filter row and the info text row, ahead of
        // any contacts.
        adapter.addItem(filterItem);
        adapter.addItem(new TextItem(infoString));

        feedHandles.getInstitutionContacts(currentChild.InstitutionId, currentChild.id, new NetworkListener<Contact[]>() {
            @Override
            public void onError(String message, int errorCode, byte[] data) {
                swipeContainer.setRefreshing(false);
                Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(Contact[] object) {
                adapter.addItems(object);
                boolean isAbsent = adapter.getItemCount() != 0;
                AppCacheUtils.getInstance(getContext()).setIllnessAbsense(isAbsent);

                // Fewer than 3 items means only the two header rows are present, so no contact
                // came back. For example, 2 headers and 0 contacts give 2, and a text row saying
                // that no parents share their info is appended.
                if (adapter.getItemCount() < 3) {
                    history.setEmptyView(empty);
                    adapter.addItem(new TextItem(noParentsWishToShareString));
                }
                swipeContainer.setRefreshing(false);
                // Filtering is enabled once the contacts are loaded, so there are rows to search.
                filterItem.setEnabled(true);

                // One full notification covers all the rows this response added.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void init() {
    }

    static public ContactFragment newInstance() {
        ContactFragment mainFragment = new ContactFragment();
        mainFragment.init();
        return mainFragment;
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    private void removeAllContactItems() {
        // Walks backwards so that removing index i does not shift rows still to be visited. With
        // [filter, info, c1, c2] it removes index 3 and then index 2, leaving the header rows in
        // place.
        for (int i = adapter.getDataset().size()-1; i >= 0; i--) {
            if (adapter.getDataset().get(i) instanceof Contact) {
                adapter.getDataset().remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    private void setupFilterListener() {
        filterItem.setFilterListener(new FilterDataItem.FilterListener() {
            @Override
            public void filter(String filter) {
                // An empty or null query restores the snapshot only when one was taken; if nothing
                // was filtered yet, the list is left as it is.
                if (filter == null || filter.equals("")) {
                    if (oldItems != null) {
                        adapter.clear();
                        adapter.addItems((List<ListItem>) oldItems);

                        adapter.notifyDataSetChanged();
                        hasFiltered = false;
                    }
                    return;
                }

                if (!hasFiltered) {
                    // The snapshot is taken once per filtering session, from the unfiltered rows,
                    // so typing more letters never snapshots an already narrowed list.
                    oldItems = new ArrayList<>(adapter.getDataset());
                }

                ArrayList<ListItem> list = new ArrayList<>();
                for (int i = 0; i< oldItems.size(); i++) {
                    // Only Contact rows are matched, through containsString. Non-contact rows keep
                    // their place because removeAllContactItems removes only Contact rows.
                    if (oldItems.get(i) instanceof Contact && ((Contact) oldItems.get(i)).containsString(filter)) {
                        list.add((ListItem) oldItems.get(i));
                    }
                }

                removeAllContactItems();
                addContactItems(list);
                hasFiltered = true;
            }
        });
    }

    @Override
    public void normalResume() {

    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_illness, container, false);

        swipeContainer = view.findViewById(R.id.dual_header_history_layout);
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

        // Read before fetchData, which places these strings in the info row and in the no-sharing
        // row.
        infoString = getString(R.string.contacts_edit_your_contact_info);
        noParentsWishToShareString = getString(R.string.contacts_no_parents_wish_to_share_contact_info);
        history = view.findViewById(R.id.dual_header_history_container);
        // The inflated root is cast to RelativeLayout, so the layout's root element must be one.
        // The adapter receives the children that have the contact feature enabled.
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHILD_CONTACT));

        history.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

        empty = view.findViewById(R.id.dual_header_empty);

        adapter.setOnItemClickedListener(this);
        ItemTouchHelper.Callback callback = new PostItemTouchHelperCallback(adapter, SlideType.NONE);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);
        adapter.setSwipeListener(this);

        topbar = view.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.contacts_toolbar_header), false, false);

        FloatingActionButton fab = view.findViewById(R.id.fragment_illness_fab);
        fab.setVisibility(View.GONE);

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
        // Contact rows fold or unfold in place. A text row, such as the info row, opens
        // SettingsActivity showing ContactPermissionsPreferenceFragment under request code 202.
        if (view instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) view;
            contactItem.toggleFolding();
        } else if (view instanceof TextItemView) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ContactPermissionsPreferenceFragment.class.getName());
            startActivityForResult(intent, 202);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped while the profile id is 0, or when no view, and so no adapter, has been created
        // yet.
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }

    @Override
    public void setChild(@NonNull Child child) {
        // Must be called before getRealView, since fetchData reads currentChild's InstitutionId
        // and id.
        currentChild = child;
    }
}
