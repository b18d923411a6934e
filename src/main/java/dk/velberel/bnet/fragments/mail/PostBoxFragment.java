/*
 * Shows one mailbox's messages in a paged, swipe-to-refresh list that can be filtered by a search
 * term. A VolleyFeedHandles fetches each page, and this fragment is its listener, so every page
 * arrives in acceptResponse, is appended to the adapter, and stops the refresh spinner. fetchData
 * starts over from page 1 by clearing the adapter and resetting both page counters; scrolling near
 * the end asks for the next page. The header icon toggles search mode, and while it is on, each
 * request carries the search field's current text. newInstance must set the slide type and mailbox
 * id before the view is built, because getRealView hands them to the adapter, the swipe callback
 * and the header.
 */
package dk.velberel.bnet.fragments.mail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.abstracts.EndlessRecyclerOnScrollListener;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostBoxAdapter;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;
import dk.velberel.bnet.views.OnDetailsSwitch;

public class PostBoxFragment extends BaseFragment implements NetworkListener<PostMessage[]> {

    /**
     * Created lazily by the first addItems call and reused for all later page requests.
     */
    private VolleyFeedHandles vfh;

    /**
     * One-based number of the last page requested: fetchData sets it to 1 and onLoadMore
     * increments it before each further request.
     */
    private int atPage = 1;

    private PostBoxAdapter adapter;
    private EmptyRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;
    private EndlessRecyclerOnScrollListener scrollListener;
    private FloatingActionButton fab;
    private SlideType mSlideType;
    private ImageView empty;
    private int mMailboxId;
    private EditText searchTextField;
    private TextView headerText;
    private ImageView searchIcon;
    /**
     * Chooses which endpoint addItems calls; set and cleared only by the header search icon.
     */
    private boolean inSearchMode = false;
    private SwipeRefreshLayout swipeContainer;

    public PostBoxFragment() {
    }

    /**
     * Requests one page for the current mailbox; the answer comes back asynchronously through
     * acceptResponse or onError.
     */
    private void addItems(int atPage) {
        if (vfh == null) {
            vfh = new VolleyFeedHandles(getActivity());
        }
        // The term is read when each page is requested, so if the user edits the field without
        // pressing search, later pages use the new text while earlier rows remain.
        if (inSearchMode) {
            vfh.getPostForMailboxWithSearchTerm(mMailboxId, atPage, searchTextField.getText().toString(), this);
        } else {
            vfh.getPostForMailbox(mMailboxId, atPage, this);
        }
    }

    public int getMailboxId() {
        return mMailboxId;
    }

    /**
     * Clearing the adapter and resetting the scroll listener before the request keeps page 1 from
     * being appended below stale rows. It also keeps the listener's page count in step with
     * atPage.
     */
    private void fetchData() {
        adapter.clear();
        this.atPage = 1;
        scrollListener.resetCurrentPage();
        addItems(atPage);
    }

    /**
     * Mailbox ids 1 to 4 map to the sent, inbox, trash and archive labels; any other id leaves the
     * header empty.
     */
    private String getHeaderText() {
        switch (mMailboxId) {
            case 1:
                return getString(R.string.drawer_nav_mail_group_item_sent);
            case 2:
                return getString(R.string.drawer_nav_mail_group_item_inbox);
            case 3:
                return getString(R.string.drawer_nav_mail_group_item_trashbin);
            case 4:
                return getString(R.string.drawer_nav_mail_group_item_archive);
        }
        return "";
    }

    public static PostBoxFragment newInstance(SlideType slidetype, int mailboxId) {
        PostBoxFragment f = new PostBoxFragment();
        f.init(slidetype, mailboxId);
        return f;
    }

    /**
     * Turns the spinner on; it is turned off again by either acceptResponse or onError.
     */
    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post_box, container, false);
        new VolleyFeedHandles(getActivity());
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.postbox_swipe_container);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        // Posting to the view's queue makes the spinner switch on after the view has been attached
        // and laid out, not during inflation.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        // The hosting activity must implement OnDetailsSwitch, and the layout's root must be a
        // RelativeLayout; otherwise these casts throw ClassCastException.
        adapter = new PostBoxAdapter(getActivity(), mSlideType, (OnDetailsSwitch) getActivity(), (RelativeLayout) v);
        mRecyclerView = (EmptyRecyclerView) v.findViewById(R.id.postbox_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        empty = (ImageView) v.findViewById(R.id.fragment_post_empty);

        // Swipe gestures on rows are handled by PostItemTouchHelperCallback, using the same
        // adapter and slide type as the list.
        ItemTouchHelper.Callback callback = new PostItemTouchHelperCallback(adapter, mSlideType);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        scrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The listener's own current_page is ignored and atPage is used instead, so
                // fetchData has to reset both counters together.
                atPage++;
                addItems(atPage);
            }

            @Override
            public void onScrollChange(int newState, int dy) {

            }
        };
        mRecyclerView.setOnScrollListener(scrollListener);
        headerText = (TextView) v.findViewById(R.id.postbox_header_text);
        headerText.setText(getHeaderText());
        searchTextField = (EditText) v.findViewById(R.id.postbox_header_edittext);
        searchTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action reloads the list. Other editor actions return
                // false, so the system still handles them.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    refresh();
                    ViewUtils.setKeyboardVisible(false, getActivity(), searchTextField);
                    handled = true;
                }

                return handled;
            }

        });
        searchIcon = (ImageView) v.findViewById(R.id.postbox_header_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A GONE search field means search mode is currently off. In that case the header
                // is swapped for the field, focus is given to it and the keyboard is opened; the
                // list is reloaded only when the user submits a search.
                if (searchTextField.getVisibility() == View.GONE) {
                    headerText.setVisibility(View.GONE);
                    searchTextField.setVisibility(View.VISIBLE);
                    searchTextField.requestFocus();
                    searchIcon.setImageResource(R.drawable.clear);
                    inSearchMode = true;
                    ViewUtils.setKeyboardVisible(true, getActivity(), searchTextField);
                } else {
                    headerText.setVisibility(View.VISIBLE);
                    // Leaving search clears the term, switches back to the plain mailbox listing
                    // and reloads from page 1.
                    searchTextField.setText("");
                    searchTextField.setVisibility(View.GONE);
                    searchIcon.setImageResource(R.drawable.loop);
                    inSearchMode = false;
                    refresh();
                    ViewUtils.setKeyboardVisible(false, getActivity(), searchTextField);
                }
            }
        });

        fab = (FloatingActionButton) v.findViewById(R.id.fragment_post_box_fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the composer for a brand-new message, with no source message attached.
                PostComposerFragment fragment = PostComposerFragment.newInstance(null, PostComposerFragment.messageType.NEW);
                ((BNetActivity) getActivity()).switchFragment(fragment);
            }

        });
        return v;
    }

    public void init(SlideType slideType, int mailboxId) {
        mSlideType = slideType;
        mMailboxId = mailboxId;
    }

    @Override
    public void normalResume() {
        // On every resume the spinner is shown and the list is rebuilt from page 1. The calling
        // thread is paused for 50 ms before the reload starts.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        fetchData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A failed request only stops the spinner: rows already shown stay in place and no message is
     * displayed.
     */
    @Override
    public void onError(String message, int statusCode, byte[] networkResponse) {
        swipeContainer.setRefreshing(false);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter's queued deletions are uploaded only when a profile id is set and the view,
        // and therefore the adapter, has been created.
        if (Profile.getInstance().id != 0) {
            if (adapter != null) {
                adapter.uploadAndEmptyDeleteQueue();
            }
        }
    }

    @Override
    public void acceptResponse(PostMessage[] response) {
        // Each page is appended to the existing rows. The empty image is attached only when the
        // adapter is still empty afterwards, for example when page 1 returns zero messages.
        adapter.addAll(response);
        if (adapter.getItemCount() == 0) {
            mRecyclerView.setEmptyView(empty);
        }
        swipeContainer.setRefreshing(false);
    }
}
