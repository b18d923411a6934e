/*
 * Lists playdate invitations, either for every child in the profile or for one given invitation,
 * in a swipeable list. Swiping cancels an invitation hosted by that child, or opens a comment
 * screen and sends an attending or not-attending answer. Each server call, whether it succeeds or
 * fails, ends in a re-fetch. fetchData sends one request per child and uses childCount as a
 * countdown: the last response refreshes the list, updates a cache flag, sets the empty view and
 * stops the spinner. childCount must equal the number of children before fetchData runs;
 * getRealView sets it, and each completed round resets it. onPause flushes the adapter's pending
 * delete queue.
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
import dk.velberel.bnet.activities.quickmenu.PlaydateActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.models.PlaydateInvitationCreate;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.CommentActivity;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaydateFragment extends BaseFragment implements HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener {
    /**
     * Backing list handed to the HistoryAdapter.
     */
    private List<ListItem> list = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    private HistoryAdapter adapter;
    /**
     * When set, only this invitation is shown, and a successful answer leaves the screen instead
     * of reloading.
     */
    public PlaydateInvitation playdateItem;
    private EmptyRecyclerView history;
    private ItemTouchHelper mItemTouchHelper;
    private LinearLayoutManager mLayoutManager;
    /**
     * Per-child responses still awaited in the current fetch round.
     */
    private int childCount;
    private ImageView empty;

    /**
     * Sends the invitation back as a create model with Canceled set; success and error both reload
     * the list.
     */
    private void cancelInvitation(PlaydateInvitation invitation) {
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
        PlaydateInvitationCreate create = PlaydateInvitationCreate.getCreateFromInvitation(invitation);
        create.Canceled = true;
        volleyFeedHandles.postPlaydateInvitation(create, new NetworkListener<String>() {
            @Override
            public void onError(String message, int internalHypnosErrorCode, byte[] networkResponse) {
                fetchData();
            }

            @Override
            public void acceptResponse(String s) {
                fetchData();
            }
        });
    }

    private void fetchData() {
        if (playdateItem == null) {
            startSpinner();
            final VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
            adapter.clear();
            // One request per child; the captured child c tags each returned invitation with the
            // child it was fetched for.
            for (final Child c : Profile.getInstance().getChildList()) {
                volleyFeedHandles.getPlaydates(c.id, new NetworkListener<PlaydateInvitation[]>() {
                    @Override
                    public void onError(String message, int internalHypnosErrorCode, byte[] networkResponse) {
                        // An error counts as an empty result, so the countdown still reaches zero
                        // and the spinner stops.
                        acceptResponse(new PlaydateInvitation[0]);
                    }

                    @Override
                    public void acceptResponse(PlaydateInvitation[] p) {
                        for (PlaydateInvitation item : p) {
                            item.relavantFor = c.id;
                        }
                        adapter.addItems(p);
                        // Example: with 2 children childCount starts at 2. The first response
                        // leaves 1, and the second reaches 0, notifies the adapter and resets the
                        // count to 2 for the next round.
                        childCount--;

                        if (childCount == 0) {
                            adapter.notifyDataSetChanged();
                            childCount = Profile.getInstance().getChildList().size();
                            // The cache flag records whether any invitation was returned.
                            AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() != 0);
                            if (adapter.getItemCount() == 0) {
                                history.setEmptyView(empty);
                            }
                            stopSpinner();
                        }
                    }
                });
            }
        } else {
            // Single-invitation mode: the list holds just playdateItem, tagged with its own
            // relavantFor.
            adapter.clear();
            PlaydateInvitation[] arr = new PlaydateInvitation[1];
            arr[0] = playdateItem;

            for (PlaydateInvitation item : arr) {
                item.relavantFor = playdateItem.relavantFor;
            }
            adapter.addItems(arr);
            // Counts down by one; only with exactly one child does this reach zero and run the
            // finishing steps. The spinner is stopped below in every case.
            childCount--;

            if (childCount == 0) {
                adapter.notifyDataSetChanged();
                childCount = Profile.getInstance().getChildList().size();
                AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() != 0);
                if (adapter.getItemCount() == 0) {
                    history.setEmptyView(empty);
                }
                stopSpinner();
            }

            stopSpinner();
        }
    }

    /**
     * Finds the id of an existing answer whose InviteeId equals the child this invitation
     * concerns; if there is none, the answer carries Id 0.
     */
    private PlaydateAnswer getPlaydateAnswer(PlaydateInvitation playdate, String comment, PlaydateAnswer.AnswerType type) {
        PlaydateAnswer answerModel = new PlaydateAnswer();
        int answerID = 0;

        for (PlaydateAnswer a : playdate.Answers) {
            if (a.InviteeId == playdate.relavantFor) {
                answerID = a.Id;
                break;
            }
        }

        answerModel.InviteeId = playdate.relavantFor;
        // The invitee is the relevant child, and the answering parent is the current profile.
        answerModel.InviteeParentId = Profile.getInstance().id;
        answerModel.Answer = type;
        answerModel.Comment = comment;
        answerModel.Id = answerID;
        return answerModel;
    }

    public static PlaydateFragment newInstance() {
        PlaydateFragment fragment = new PlaydateFragment();
        fragment.init();
        return fragment;
    }

    public void init() {

    }

    private void refresh() {
        startSpinner();
        fetchData();
    }

    /**
     * Posted so the change runs on the view's message queue after pending layout.
     */
    private void startSpinner() {
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
    }

    private void stopSpinner() {
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
            }
        });
    }


    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_illness, container, false);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(
                R.color.main
        );
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        history = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);


        // The adapter receives only the children who have access to the playdate feature.
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view,
                Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PLAYDATE));

        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);
        empty = (ImageView) view.findViewById(R.id.dual_header_empty);

        adapter.setOnItemClickedListener(this);
        // Swipes are handled by PostItemTouchHelperCallback in RESTORE mode, and the adapter
        // reports them through onItemArchive and onItemDelete.
        PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);

        adapter.setSwipeListener(this);

        topbar = (MenuTopbar) view.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.Legeaftaler), false, false);
        // Sets the countdown before the first fetchData below.
        childCount = Profile.getInstance().getChildList().size();

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fragment_illness_fab);
        fab.setIcon(R.drawable.nav_playdate);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), PlaydateActivity.class);
                // Request code 1 matches neither answer code, so its result falls to the plain
                // reload in onActivityResult.
                startActivityForResult(i, 1);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        startSpinner();
        // Only resultCode 1 sends an answer. Request 230 sends NotAttending and 231 sends
        // Attending; any other result simply reloads.
        if (requestCode == 230 && resultCode == 1) {
            PlaydateInvitation playdate = (PlaydateInvitation) data.getSerializableExtra("playdate");
            String comment = data.getStringExtra("comment");

            PlaydateAnswer playDateAnswer = getPlaydateAnswer(playdate, comment, PlaydateAnswer.AnswerType.NotAttending);

            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
            volleyFeedHandles.putPlaydate(playDateAnswer, playDateAnswer.InviteeId, playdate.Id, new NetworkListener<JSONObject>() {
                @Override
                public void onError(String message, int internalHypnosErrorCode, byte[] networkResponse) {
                    fetchData();
                }

                @Override
                public void acceptResponse(JSONObject jsonObject) {
                    // In single-invitation mode the screen is closed after a successful answer;
                    // otherwise the list is reloaded.
                    if (playdateItem != null) {
                        getActivity().onBackPressed();
                    } else {
                        fetchData();
                    }
                }
            });
        } else if (requestCode == 231 && resultCode == 1) {
            PlaydateInvitation playdate = (PlaydateInvitation) data.getSerializableExtra("playdate");
            String comment = data.getStringExtra("comment");

            PlaydateAnswer playDateAnswer = getPlaydateAnswer(playdate, comment, PlaydateAnswer.AnswerType.Attending);

            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
            volleyFeedHandles.putPlaydate(playDateAnswer, playDateAnswer.InviteeId, playdate.Id, new NetworkListener<JSONObject>() {
                @Override
                public void onError(String message, int internalHypnosErrorCode, byte[] networkResponse) {
                    fetchData();
                }

                @Override
                public void acceptResponse(JSONObject jsonObject) {
                    if (playdateItem != null) {
                        getActivity().onBackPressed();
                    } else {
                        fetchData();
                    }
                }
            });
        } else {
            startSpinner();
            fetchData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void itemClicked(HistoryItemView view, int position) {

    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onItemArchive(ListItem item, int position) {
        PlaydateInvitation playdateInvitation = ((PlaydateInvitation) item);
        int currentChild = playdateInvitation.relavantFor;

        // If the child this invitation concerns is the host, the swipe cancels it; otherwise the
        // user comments and answers.
        if (currentChild == playdateInvitation.HostChildId.Id) {
            cancelInvitation(playdateInvitation);
        } else {
            Intent i = new Intent(getActivity(), CommentActivity.class);

            i.putExtra("playdate", playdateInvitation);
            // Request code 231 turns into an Attending answer in onActivityResult.
            startActivityForResult(i, 231);
        }
    }

    @Override
    public void onItemDelete(ListItem item, int position) {
        PlaydateInvitation playdateInvitation = ((PlaydateInvitation) item);
        int currentChild = playdateInvitation.relavantFor;

        if (currentChild == playdateInvitation.HostChildId.Id) {
            cancelInvitation(playdateInvitation);
        } else {
            Intent i = new Intent(getActivity(), CommentActivity.class);
            i.putExtra("playdate", playdateInvitation);
            // Request code 230 turns into a NotAttending answer in onActivityResult.
            startActivityForResult(i, 230);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The delete queue is flushed only when a profile is loaded (id not 0) and the view has
        // created the adapter.
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }
}
