/*
 * Keeps one mutable list of feed items and shows it in a RecyclerView, with header and check-in
 * rows at the top, then stickies and notifications, then ordinary items. Each row's view type is
 * the ordinal of its FeedItemType, and onCreateViewHolder turns that number back into a layout
 * through getLayout and into a holder class through getView. onBindViewHolder fills the holder and
 * attaches a click handler that either opens a details fragment or runs a type-specific action.
 * The list passed to the constructor is kept by reference rather than copied, so the caller's list
 * changes whenever this adapter changes it.
 */
package dk.velberel.bnet.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.feed.interfaces.CheckinFeedViewInterface;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;
import dk.velberel.bnet.feed.model.MetaFeedItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.views.ActivityFeedView;
import dk.velberel.bnet.feed.views.CheckInFeedView;
import dk.velberel.bnet.feed.views.ConferenceFeedView;
import dk.velberel.bnet.feed.views.DiaryFeedView;
import dk.velberel.bnet.feed.views.FeedView;
import dk.velberel.bnet.feed.views.MealPlanFeedView;
import dk.velberel.bnet.feed.views.MediaAlbumFeedView;
import dk.velberel.bnet.feed.views.MetaFeedView;
import dk.velberel.bnet.feed.views.NewsFeedView;
import dk.velberel.bnet.feed.views.NotificationFeedView;
import dk.velberel.bnet.feed.views.OverviewFeedView;
import dk.velberel.bnet.feed.views.StickyFeedView;
import dk.velberel.bnet.fragments.DetailsFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedView> {
    /**
     * Ordered as header and check-in rows, then stickies and notifications, then feed content; the
     * insert and remove methods below rely on that order.
     */
    private List<FeedItem> mDataset;
    private final Context mContext;
    private final OnDetailsSwitch onDetailsSwitch;
    private final MetaFeedView.onFilterSwitch filterSwitch;
    private final CheckinFeedViewInterface onChildReport;

    /**
     * Holds the most recently created MetaFeedView holder, so refreshStatus can reach the header
     * row without looking it up by position.
     */
    private MetaFeedView meta;

    public FeedAdapter(List<FeedItem> myDataset, Context context, MetaFeedView.onFilterSwitch aFilterswitch, OnDetailsSwitch aDetailsSwitch, CheckinFeedViewInterface aOnChildReport) {
        mDataset = myDataset;
        mContext = context;
        filterSwitch = aFilterswitch;
        onDetailsSwitch = aDetailsSwitch;
        onChildReport = aOnChildReport;
    }

    /**
     * Scans the whole list for a sticky of the given type; addStickies uses it so that at most one
     * UnreadMail sticky is added.
     */
    private boolean feedContainsItemType(StickyFeedItem.StickyType stickyType) {
        for (FeedItem item : mDataset) {
            if( item instanceof StickyFeedItem ) {
                if ( ((StickyFeedItem) item).stickyType == stickyType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a view type back into a FeedItemType through values(). This only works because
     * getItemViewType produces the number from ordinal().
     */
    private int getLayout( int feedtype ) {
        FeedItemType type = FeedItemType.values()[feedtype];

        switch (type) {
            case Activity:
                return R.layout.feed_row_activity;
            case Diary:
                return R.layout.feed_row_diary;
            case MediaAlbum:
                return R.layout.feed_row_mediaalbum;
            case MealPlan:
                return R.layout.feed_row_mealplan;
            case Meta:
                return R.layout.feed_row_meta;
            case News:
                return R.layout.feed_row_news;
            case Conference:
                return R.layout.feed_row_conference;
            case Overview:
                return R.layout.feed_row_overview;
            case CheckIn:
                return R.layout.feed_row_checkin;
            case Sticky:
                return R.layout.feed_row_sticky;
            case Notification:
                return R.layout.feed_row_notification_playdate;

            default:
                break;

        }
        return 0;

    }

    /**
     * Builds the holder class that matches the type's layout from getLayout. The Meta, CheckIn and
     * Sticky holders also get the callbacks this adapter was constructed with.
     */
    private FeedView getView(int viewtype, View view) {
        FeedItemType type =  FeedItemType.values()[viewtype];


        switch (type) {
            case Activity:
                return new ActivityFeedView(view, mContext);
            case Diary:
                return new DiaryFeedView(view);
            case MediaAlbum:
                return new MediaAlbumFeedView(view, mContext);
            case MealPlan:
                return new MealPlanFeedView(view, mContext);
            case Meta:
                return new MetaFeedView(view, mContext, filterSwitch);
            case News:
                return new NewsFeedView(view);
            case Conference:
                return new ConferenceFeedView(view, mContext);
            case Overview:
                return new OverviewFeedView(view,mContext);
            case CheckIn:
                return new CheckInFeedView(view, mContext, onChildReport);
            case Sticky:
                return new StickyFeedView(view, mContext);
            case Notification:
                return new NotificationFeedView(view, mContext);
            default:
                break;

        }
       return null;
    }

    /**
     * An Overview item is added only if it has at least one sub-item, so empty overview rows never
     * appear. Items of any other type are always added.
     */
    public void addItem(FeedItem item) {
        if ((item.feedType == FeedItemType.Overview  && ((OverviewFeedItem)item).getItems().size() > 0) || item.feedType != FeedItemType.Overview) {
            mDataset.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same empty-Overview filter as addItem, but sends a single change notification after
     * the whole batch.
     */
    public void addItems(List<FeedItem> items) {
        for (FeedItem item : items) {
            if ((item.feedType == FeedItemType.Overview && ((OverviewFeedItem) item).getItems().size() > 0) || item.feedType != FeedItemType.Overview) {
                mDataset.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void addNotifications( NotificationFeedItem[] items ) {
        int idx = 0;

        // Example: for [Meta, CheckIn, Sticky, Activity], idx ends at 3. If the list holds only
        // special rows, idx ends at its size and the notifications are appended.
        for( int i=0; i<mDataset.size(); i++ ) { // Skip elements until we get the index of first non-special
            if(mDataset.get(i) instanceof MetaFeedItem || mDataset.get(i) instanceof CheckInFeedItem || mDataset.get(i) instanceof StickyFeedItem) {
                idx++;
            } else {
                break;
            }
        }

        for(NotificationFeedItem item : items ) {
            // idx advances after each insert, so the notifications keep their array order.
            mDataset.add(idx, item);
            idx++;
        }

        notifyDataSetChanged();
    }


    public void addStickies( StickyFeedItem[] items ) {

        int idx = 0;

        // Notifications are not counted here, so new stickies go in directly after the header and
        // check-in rows, ahead of existing stickies and notifications.
        for( int i=0; i<mDataset.size(); i++ ) { // Skip elements until we get the index of first non-special
            if(mDataset.get(i) instanceof MetaFeedItem || mDataset.get(i) instanceof CheckInFeedItem) {
                idx++;
            } else {
                break;
            }
        }

        // Null entries are skipped, and a type whose condition fails is dropped. Every accepted
        // item goes in at the same idx, so later array entries end up above earlier ones. For
        // example, [Meta, Activity] with [Survey, ParentSurvey] becomes [Meta, ParentSurvey,
        // Survey, Activity].
        for( StickyFeedItem item : items ) {
            if (item != null) {
                // Most sticky types are shown only when the matching navigation item is present in
                // Config.itemIds. The CovidTestReminder sticky instead depends on the child's
                // MEDICAL_RESULT access.
                if (item.stickyType == StickyFeedItem.StickyType.IncompleteIndexCard && AppConfig.hasItem(R.id.nav_indexcard, Config.itemIds)) {
                    mDataset.add(idx, item);
                } else if (item.stickyType == StickyFeedItem.StickyType.CareRequirementRsvp && AppConfig.hasItem(R.id.nav_holiday_periods, Config.itemIds)) {
                    mDataset.add(idx, item);
                } else if (item.stickyType == StickyFeedItem.StickyType.UnreadMail && AppConfig.hasItem(R.id.nav_mail_all, Config.itemIds)) {
                    if (!feedContainsItemType(item.stickyType)) {
                        mDataset.add(idx, item);
                    }
                } else if (item.stickyType == StickyFeedItem.StickyType.Survey) {
                    mDataset.add(idx, item);
                } else if (item.stickyType == StickyFeedItem.StickyType.ContactBook && AppConfig.hasItem(R.id.nav_contact_book, Config.itemIds)) {
                    mDataset.add(idx, item);
                } else if (item.stickyType == StickyFeedItem.StickyType.VoucherExpiration) {
                    mDataset.add(idx, item);
                } else if( item.stickyType == StickyFeedItem.StickyType.ContractToSign ) {
                    mDataset.add(idx, item);
                } else if ( item.stickyType == StickyFeedItem.StickyType.CovidTestReminder && Profile.getInstance().doesChildHasAccess(item.ChildId, ConfigUtils.CustomerFeatureType.MEDICAL_RESULT) ) {
                    mDataset.add( idx, item );
                } else if (item.stickyType == StickyFeedItem.StickyType.ParentSurvey) {
                    mDataset.add(idx, item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes Meta and CheckIn items wherever they appear in the list, not only the first one. The
     * result is a new list, so changing it does not affect the adapter.
     */
    public List<FeedItem> getAllButFirstElement() {
        List<FeedItem> result = new ArrayList<>();
        for( FeedItem item : mDataset ) {
            if( item instanceof MetaFeedItem || item instanceof CheckInFeedItem ) {
                continue;
            }
            result.add(item);

        }
        return result;
    }

    public FeedItem getItem( int position ) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, so the enum's order must stay the same between
        // getItemViewType and getLayout/getView, which index values() with it.
        return mDataset.get(position).getFeedType().ordinal();
    }

    /**
     * Matches on child id only, so it can tell whether a child already has a check-in row before
     * another is added.
     */
    public boolean isCheckInItemInList(int childId) {
        for( FeedItem item : mDataset ) {
            if( item instanceof CheckInFeedItem ) {
                if(((CheckInFeedItem) item).getChildId() == childId ) {
                    return true;
                }
            }
        }
        return false;
    }

// Allow the top bar to update its status
    public void refreshStatus() {
        // Only the last MetaFeedView built by onCreateViewHolder is refreshed; if no header row
        // has been created yet, nothing happens.
        if(meta != null) {
            meta.checkStatus();
        }
    }

    /**
     * Keeps only the unbroken run of Meta and CheckIn items at the head of the list and drops
     * everything after the first other item, including stickies and notifications. For example,
     * [Meta, Sticky, CheckIn] becomes [Meta].
     */
    public void removeAllButStickyElements() {
        List<FeedItem> removables = new ArrayList<>();
        for (FeedItem item : mDataset) {
            if (item instanceof MetaFeedItem || item instanceof CheckInFeedItem) {
                removables.add( item );
            } else {
                break;
            }
        }
        mDataset.clear();
        mDataset.addAll(removables);

        notifyDataSetChanged();
    }

    public void removeCheckInItem(int childId) {
        List<FeedItem> deleteables = new ArrayList<>();

        // Matches are collected first and removed afterwards, because removing from mDataset
        // inside the for-each loop would throw ConcurrentModificationException.
        for( FeedItem item : mDataset ) {
            if( item instanceof CheckInFeedItem ) {
                if(((CheckInFeedItem) item).getChildId() == childId ) {
                    deleteables.add(item);
                }
            }
        }
        mDataset.removeAll(deleteables);
        notifyDataSetChanged();

    }

    /**
     * Updates every activity with a matching ActivityId in place, copying only Replies and
     * participantSpotsLeft, so the existing objects stay in the list and keep their other fields.
     */
    public void updateActivityFeedItem(ActivityFeedItem newActivityItem) {
        for (FeedItem item : mDataset) {
            if (item instanceof ActivityFeedItem) {
                ActivityFeedItem activityItem = (ActivityFeedItem) item;
                if (activityItem.ActivityId == newActivityItem.ActivityId) {
                    activityItem.Replies = newActivityItem.Replies;
                    activityItem.participantSpotsLeft = newActivityItem.participantSpotsLeft;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Like updateActivityFeedItem, this copies only Timeslots into each existing conference item
     * with the same Id.
     */
    public void updateConferenceFeedItem(ConferenceFeedItem newConferenceItem) {
        for (FeedItem item : mDataset) {
            if (item instanceof ConferenceFeedItem) {
                ConferenceFeedItem conferenceItem = (ConferenceFeedItem) item;
                if (conferenceItem.Id == newConferenceItem.Id) {
                    conferenceItem.Timeslots = newConferenceItem.Timeslots;
                }
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public FeedView onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent and attachToRoot false gives the view the RecyclerView's
        // LayoutParams, which the cast on the next line depends on.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Adds a 20dp bottom gap below each row, converted to pixels for this display. The
        // elevation of 12 is passed to ViewCompat, which treats it as pixels.
        params.setMargins(0, 0, 0, Converter.dpToPx(parent.getContext(), 20));
        view.setLayoutParams(params);
        ViewCompat.setElevation(view, 12);

        FeedView feedview = getView( viewType, view );
        // Holders are recycled, so this is set only when a new MetaFeedView is created, not on
        // every bind.
        if (feedview instanceof MetaFeedView) {
            meta = (MetaFeedView) feedview;
        }
        return feedview;
    }

    @Override
    public void onBindViewHolder(final FeedView holder, final int position) {
        // The click handler reads the position captured at bind time, not the holder's current
        // adapter position.
        holder.init(getItem(position));

        holder.itemView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These holders do not open the default details screen; check-in items change
                // their status here, while stickies and notifications open their own fragment
                // below, and the header row has no details.
                if (holder instanceof MediaAlbumFeedView || holder instanceof CheckInFeedView || holder instanceof StickyFeedView || holder instanceof NotificationFeedView || holder instanceof MetaFeedView) {
                    // Do nothing
                } else {
                    // Default behavior - switch to details fragment
                    Fragment details = new DetailsFragment();
                    Bundle arg = new Bundle();
                    arg.putSerializable( "feeditem", getItem(position));
                    details.setArguments(arg);
                    onDetailsSwitch.switchToDetails(details);

                }

                // A check-in holder runs changeStatus, and its callback swaps the old item for a
                // fresh CheckInFeedItem for the same child. That keeps a blank check-in row ready
                // for the next check-in.
                if(holder instanceof CheckInFeedView) {
                    // Update and insert a new checkin item to continue making checkins
                    final CheckInFeedItem item = ((CheckInFeedView) holder).getItem();
                    ((CheckInFeedView) holder).changeStatus(new CheckInFeedView.OnRemoveItem() {
                        @Override
                        public void onRemove() {
                            // indexOf returns -1 if the item has already been removed, in which
                            // case the guard below skips the swap.
                            int index = mDataset.indexOf(item);
                            synchronized (mDataset) {
                                if (index >= 0) {
                                    mDataset.remove(item);
                                    // The removal and the insertion at the same index are reported
                                    // as separate fine-grained events, so the RecyclerView can
                                    // animate the swap without rebinding the whole list.
                                    notifyItemRemoved(index);

                                    CheckInFeedItem newItem = new CheckInFeedItem(item.getChildId());
                                    mDataset.add(index, newItem);
                                    notifyItemRangeInserted(index, 1);
                                }
                                return;
                            }
                        }

                    });

                }
                else if(holder instanceof StickyFeedView) {
                    // Each sticky or notification holder supplies its own fragment, which is then
                    // opened the same way as the default details screen.
                    Fragment f = ((StickyFeedView) holder).getFragment( mContext );
                    onDetailsSwitch.switchToDetails(f);
                }
                else if( holder instanceof  NotificationFeedView) {
                    Fragment f = ((NotificationFeedView) holder).getFragment();
                    onDetailsSwitch.switchToDetails(f);
                }
            }
        });

    }

    /**
     * Applies the same empty-Overview filter as addItem(FeedItem). position must be between 0 and
     * the list size, or List.add throws IndexOutOfBoundsException.
     */
    public void addItem(FeedItem item, int position) {
        if ((item.feedType == FeedItemType.Overview && ((OverviewFeedItem) item).getItems().size() > 0) || item.feedType != FeedItemType.Overview) {
            mDataset.add(position, item);
            notifyDataSetChanged();
        }
    }
}
