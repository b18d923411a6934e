/*
 * Backs a RecyclerView of mail messages held in mDataset, binding each one to a PostMessageView
 * and opening a details fragment when a row is tapped. Swipes arrive through
 * IPostTouchHelperAdapter. An archive swipe removes the row and sends its server request at once.
 * A delete swipe hands the position to a DeleteWithUndo helper, and this class supplies that
 * helper's callbacks: executeDeleteQueue sends the queued requests, and addUndoItems puts messages
 * back in date order. The SlideType given at construction picks the swipe icon and colour and
 * which server call each swipe makes.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.badges.BadgeHelper;
import dk.velberel.bnet.fragments.mail.PostMessageDetailsFragment;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.DeleteWithUndo;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class PostBoxAdapter extends RecyclerView.Adapter<PostMessageView> implements IPostTouchHelperAdapter, DeleteWithUndo.IDeleteWithUndo {
    private final Context mContext;
    /**
     * Public, and also returned by getDataset, so outside code may change it; any change made
     * outside this class's methods needs a notify call afterwards.
     */
    public ArrayList<PostMessage> mDataset = new ArrayList<>();
    private final SlideType mSlideType;
    private final OnDetailsSwitch mOnDetailsSwitch;
    private final DeleteWithUndo dwu;
    private VolleyFeedHandles vfh;

    public PostBoxAdapter(Context c, SlideType st, OnDetailsSwitch ods, RelativeLayout toastablecoord) {
        super();
        mContext = c;
        mSlideType = st;
        mOnDetailsSwitch = ods;
        dwu = new DeleteWithUndo(c, this, toastablecoord);
    }

    private PostMessage getItem(int position) {
        return mDataset.get(position);
    }

    /**
     * Created on the first network call and reused after that.
     */
    private VolleyFeedHandles getVolley() {
        if (vfh == null) {
            vfh = new VolleyFeedHandles(mContext);
        }

        return vfh;
    }

    public void add(PostMessage message) {
        mDataset.add(message);
        notifyDataSetChanged();
    }

    public void addAll(PostMessage[] list) {
        Collections.addAll(mDataset, list);
        notifyDataSetChanged();
    }

    @Override
    public void addUndoItems(List<Object> arr) {
        for (Object o : arr) {
            mDataset.add((PostMessage)o);
        }
        Collections.sort(mDataset, new Comparator<PostMessage>() {
            @Override
            public int compare(PostMessage pi1, PostMessage pi2) {
                pi1.TimeStamp.toString();
                pi2.TimeStamp.toString();

                if (pi1.TimeStamp.after(pi2.TimeStamp)) {
                    return -1;
                }
                else if (pi1.TimeStamp.before(pi2.TimeStamp)) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
        });

        notifyDataSetChanged();
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public void executeDeleteQueue(List<Object> items) {
        if (items != null && items.size() > 0) {
            for (Object temp : items) {
                PostMessage item = (PostMessage) temp;
                if (mSlideType != SlideType.RESTORE) {
                    getVolley().putMailMove(item.MailId, 3, new NetworkListener<JSONObject>() {
                        @Override
                        public void acceptResponse(JSONObject response) {
                            //Do nothing
                        }

                        @Override
                        public void onError(String logmsg, int statuscode, byte[] errorbody) {
                            //Do nothing
                        }
                    });
                }
                else {
                    getVolley().deleteMail(item.MailId, new NetworkListener<String>() {
                        @Override
                        public void acceptResponse(String result) {
                            //Do nothing
                        }

                        @Override
                        public void onError(String logmsg, int statuscode, byte[] errorbody) {

                        }
                    });
                }
            }
        }
        // The queue is reset even when items is null or empty, and nothing waits for the requests
        // to finish.
        dwu.resetItemsToDelete();
    }

    @Override
    public List<?> getDataset() {
        return mDataset;
    }

    @Override
    public void itemsRemovedNotYetDeleted() {

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onItemArchive(int position) {
        PostMessage pm = mDataset.get(position);
        mDataset.remove(position);
        notifyItemRemoved(position);
        if (mSlideType == SlideType.RESTORE) {
            getVolley().putMailUndo(pm.MailId, new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject response) {

                }

                @Override
                public void onError(String logmsg, int statuscode, byte[] errorbody) {
                    //Do nothing
                }
            });
        }
        else {
            getVolley().putMailMove(pm.MailId, 4, new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject response) {

                }

                @Override
                public void onError(String logmsg, int statuscode, byte[] errorbody) {
                    //Do nothing
                }
            });
        }
    }

    @Override
    public void onItemDelete(int position) {
        dwu.addItemToRemoveList(position);
    }

    /**
     * Does not notify the RecyclerView, so the caller must do that.
     */
    public void remove(PostMessage mi) {
        mDataset.remove(mi);
    }

    /**
     * Forces the pending delete queue to be processed now.
     */
    public void uploadAndEmptyDeleteQueue() {
        dwu.executeQueue();
    }

    @Override
    public void onBindViewHolder(final PostMessageView viewholder, final int position) {
        viewholder.init(getItem(position), mContext);
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = PostMessageDetailsFragment.newInstance();
                Bundle arg = new Bundle();
                // Uses the holder's current adapter position, so shifted rows open their own message.
                int pos = viewholder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                PostMessage item = getItem(pos);
                // When badge counts are loaded and the message is unread, the inbox badge is
                // lowered and the activity redraws its badges; mContext must be a BNetActivity, or
                // the cast throws ClassCastException.
                if (Profile.getInstance().getBadgeCounts() != null && !item.MailOpened) {
                    BadgeHelper.removeBadgeCountFromInbox();
                    ((BNetActivity)mContext).setupBadges();
                }
                // The details fragment receives the message as a Serializable under the key
                // "item".
                arg.putSerializable("item", item);

                fragment.setArguments(arg);

                mOnDetailsSwitch.switchToDetails(fragment);
            }
        });
    }

    @Override
    public PostMessageView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the view
        // RecyclerView.LayoutParams without adding it to the parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false);
        RecyclerView.LayoutParams recyclerViewLayoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
        v.setLayoutParams(recyclerViewLayoutParams);
        // In RESTORE mode the right-swipe side shows the redo icon and the restore colour; every
        // other mode shows the archive icon and colour.
        PostMessageView postView = new PostMessageView(v, mSlideType == SlideType.RESTORE ? R.drawable.redoswipe : R.drawable.archiveswipe, mSlideType == SlideType.RESTORE ? R.color.restore_background : R.color.archive_background);
        return postView;
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return this;
    }
}
