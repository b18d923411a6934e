/*
 * Shows a paged, pull-to-refresh feed in a RecyclerView, optionally filtered to one child of the
 * current profile. addItems requests a page through VolleyFeedHandles: page 0 returns an
 * InitFeedItem bundle (feed items, stickies, notifications, unread-mail count and
 * future-registration flags), while later pages return plain item lists, and both end in
 * addItemsToAdapter and the shared FeedAdapter. The `locked` flag and the `queue` of page numbers
 * run requests one at a time, and handleLock releases the lock and starts the next queued page.
 * Choosing a child in the header saves the current list into a per-index cache, then either
 * restores a cached list or reloads from page 0. A child's profile picture can also be picked,
 * uploaded, and followed by a profile reload and a new adapter.
 */
package dk.velberel.bnet.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.github.dhaval2404.imagepicker.ImagePicker;

import dk.velberel.bnet.R;
import dk.velberel.bnet.abstracts.EndlessRecyclerOnScrollListener;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.checkin_report.ReportIntroFragment;
import dk.velberel.bnet.area.feed.interfaces.CheckinFeedViewInterface;
import dk.velberel.bnet.area.feed.models.ChildReportModel;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.CalendarItem;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;
import dk.velberel.bnet.feed.model.FutureRegistrations;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.feed.model.InitFeedItem;
import dk.velberel.bnet.feed.model.MetaFeedItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyUnreadMail;
import dk.velberel.bnet.feed.views.MetaFeedView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.State.StateManager;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must implement OnFragmentInteractionListener and also OnDetailsSwitch, because
 * setNewFeedAdapter casts it; onCreateView must run before any method that touches feedAdapter,
 * queue or swipeContainer, since they are created there.
 */
public class FeedFragment extends Fragment {

    public enum ClickType {
        DETAILS,
        GALLERY
    }

    /**
     * Snapshot of one filtered feed, holding the items below the header and the page reached, so
     * switching back to that filter can restore it without asking the server again.
     */
    public class SwipeCache {
        private List<FeedItem> items = new ArrayList<>();
        /**
         * The atPage value at save time; checkAndInsertCached copies it back into atPage so
         * endless scrolling continues after the restored pages.
         */
        private int page;

        public List<FeedItem> getItems() {
            return items;
        }

        public int getPage() {
            return page;
        }

        public void setItems(List<FeedItem> items) {
            this.items = items;
        }

        public void setPage(int page) {
            this.page = page;
        }
    }

    /**
     * Set in onAttach and set to null in onDetach; filterSwitch reports the new selectedUserId
     * through it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Passed to every FeedAdapter that setNewFeedAdapter creates, including the one rebuilt after
     * a profile picture upload.
     */
    private List<FeedItem> list = new ArrayList<>();
    public FeedAdapter feedAdapter;
    /**
     * Page numbers requested while a fetch was in flight, in arrival order; handleLock always
     * takes index 0 first.
     */
    public ArrayList<Integer> queue;

    /**
     * Last page requested; page n asks the server for offset n * 10 and count 10, so page 3 starts
     * at item 30.
     */
    public int atPage = 0;
    /**
     * 0 means no child filter; any other value is a child id that is passed to the feed requests
     * and stamped into each loaded item's preferedUserId.
     */
    public int selectedUserId = 0;

    /**
     * True while a feed request is outstanding, so addItems queues pages instead of sending them;
     * both success and error paths clear it through handleLock, and refresh, filter switch and
     * resume force it to false.
     */
    public boolean locked = false;
    /**
     * Gates onLoadMore; it stays false after a refresh or filter reload until page 0 has arrived,
     * so scrolling cannot ask for page 1 before the first page.
     */
    public boolean canLoadMore = false;
    private View main;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    public EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Sum of every vertical scroll delta in pixels; the go-to-top button appears once it reaches
     * 1000, and filter switches and resume reset it to 0.
     */
    private int totalScrolled = 0;
    private Button gotoTopButton;
    private LinearLayout mOverlay;
    /**
     * Read only when onCreateView first builds the view, then cleared, so the overlay is shown at
     * most once.
     */
    private boolean firstStart = false;

    public SwipeRefreshLayout swipeContainer;

    public FeedFragment() {
    }

    /**
     * For each child whose institution ApplicationContext reports the user as in, tries to add a
     * check-in card using the child's current geofence and beacon status; insertCheckInItem itself
     * skips duplicates and children with neither signal.
     */
    private void addCheckInItems(){
        Profile currentUser = Profile.getInstance();
        List<Child> children = currentUser.getChildList();

        for(Child child : children){

            // Only children whose institution the user is currently in.
            if(child.institution != null && ApplicationContext.getInstance().isInInstitution(child.institution.InstitutionId)) {
                insertCheckInItem(child, ApplicationContext.getChildGeofencingStatus(child.id), ApplicationContext.getChildBeaconStatus(child.id));
            }
        }
    }

    /**
     * A null array from the server is skipped rather than handed to the adapter.
     */
    private void addNotifications(NotificationFeedItem[] NotificationItems) {
        if(NotificationItems != null) {
            feedAdapter.addNotifications(NotificationItems);
        }
    }

    /**
     * Shared by the server's sticky items and the locally built unread-mail sticky; null is
     * skipped.
     */
    private void addStickies(StickyFeedItem[] stickies) {
        if(stickies != null) {
            feedAdapter.addStickies(stickies);
        }
    }

    /**
     * Handles the page-0 bundle in a fixed order: feed items, stickies, notifications, the
     * unread-mail sticky, then the future-registration flags. Stickies, notifications and flags
     * are applied only when FeedItems is non-null. Synchronized on the fragment so two responses
     * cannot interleave here.
     */
    private synchronized void handleInitFeedItem(InitFeedItem item, final int page) {

        if(item != null) {

            if(item.FeedItems != null) {
                addItemsToAdapter(Arrays.asList(item.FeedItems));

                if(item.StickyItems != null) {
                    addStickies(item.StickyItems);
                }

                // Add notifications
                addNotifications(item.NotificationItems);


                // Add a sticky item for unread mail.
                if (item.UnreadMailCount != 0) {
                    // Wrapped in a one-element array so the unread-mail count goes through the
                    // same addStickies path as the server stickies.
                    StickyUnreadMail unreadMailSticky = new StickyUnreadMail(item.UnreadMailCount);
                    StickyFeedItem unreadMailStickyItem[] = {unreadMailSticky};
                    addStickies(unreadMailStickyItem);
                }


                // Check if there are future registrations. If either of all children has this enabled, then the button is enabled
                boolean hasFutureIllness = false;
                boolean hasFutureVacation = false;
                boolean hasFutureDailyMessages = false;

                for(FutureRegistrations fr : item.futureRegistrations){
                if(hasFutureIllness || fr.HasFutureIllness){
                    hasFutureIllness = true;
                }else{
                    hasFutureIllness = false;
                }

                if(hasFutureVacation || fr.HasFutureDayOff){
                    hasFutureVacation = true;
                }else{
                    hasFutureVacation = false;
                }

                if(hasFutureDailyMessages || fr.HasFutureDailyMessages){
                    hasFutureDailyMessages = true;
                }else{
                    hasFutureDailyMessages = false;
                }

            }

                // Written to AppCacheUtils only when this response carried feed items; otherwise
                // the earlier cached values remain.
                AppCacheUtils.getInstance(getActivity()).setIllnessAbsense(hasFutureIllness);
                AppCacheUtils.getInstance(getActivity()).setVacationAbsense(hasFutureVacation);
                AppCacheUtils.getInstance(getActivity()).setFutureDailyMessages(hasFutureDailyMessages);
            }

        }

        // Runs even when item or its FeedItems is null, so a queued page is never left waiting
        // behind an empty response.
        handleLock();

        // addItems only calls this with page 0, so a successful first load is what turns endless
        // scrolling on.
        if(page == 0) {
            canLoadMore = true;
        }

    }

    /**
     * Hides the first-start overlay once data arrives, skips null entries, casts each item to
     * FeedItem and stamps it with the current filter id, appends the batch in one call and stops
     * the refresh spinner.
     */
    public void addItemsToAdapter(final List<IFeedItem> feedItems) {
        if(mOverlay != null) {
            mOverlay.setVisibility(View.GONE);
        }

        ArrayList<FeedItem> items = new ArrayList<>();

        for (IFeedItem feedItem : feedItems) {
            if (feedItem == null) continue;
            ((FeedItem) feedItem).preferedUserId = selectedUserId;
            items.add(((FeedItem) feedItem));
        }

        feedAdapter.addItems(items);
        swipeContainer.setRefreshing(false);

    }


    //TODO: Clean up this mess.
    // The code clearly duplicate itself several times.
    public void addItems(final int page) {
        // Blocks the calling thread for 50 ms on every call, including the queued calls that
        // handleLock makes.
        delayForCancel(50);
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());

        // Example: if pages 1 and 2 are requested while page 0 is loading, the queue becomes [1,
        // 2]; page 0's response calls handleLock, which fetches page 1 and locks again, leaving 2
        // queued.
        if(!locked){
            locked = true;

            // Four branches: unfiltered or filtered, first page or later page; the filtered ones
            // pass selectedUserId as the trailing argument, and later pages use offset page * 10
            // with a count of 10.
            if(selectedUserId == 0){
                if(page == 0){
                    feedHandles.getInitFeedItems(Profile.getInstance().id, 10, new NetworkListener<InitFeedItem>() {
                        @Override
                        public void onError(String message, int statusCode, byte[] body) {
                            // On failure the spinner stops and the lock is released; the page is
                            // not retried and canLoadMore keeps its value.
                            swipeContainer.setRefreshing(false);
                            handleLock();
                        }

                        @Override
                        public void acceptResponse(InitFeedItem item) {
                            handleInitFeedItem(item, page);
                        }
                    });                }
                else {
                    feedHandles.getFeedItems(Profile.getInstance().id, page * 10, 10, new NetworkListener<List<IFeedItem>>() {
                        @Override
                        public void onError(String message, int statusCode, byte[] body) {
                            swipeContainer.setRefreshing(false);
                            handleLock();
                        }

                        @Override
                        public void acceptResponse(List<IFeedItem> feedItems) {
                            addItemsToAdapter(feedItems);
                            handleLock();
                            if(page == 0) { canLoadMore = true;}
                        }
                    });
                }
            }
            else{

                if(page == 0){
                    feedHandles.getInitFeedItems(Profile.getInstance().id, 10, new NetworkListener<InitFeedItem>() {
                        @Override
                        public void onError(String message, int statusCode, byte[] body) {
                            swipeContainer.setRefreshing(false);
                            handleLock();
                        }

                        @Override
                        public void acceptResponse(InitFeedItem item) {
                            handleInitFeedItem(item, page);
                        }
                    }, selectedUserId);
                }else {
                    feedHandles.getFeedItems(Profile.getInstance().id, page * 10, 10, new NetworkListener<List<IFeedItem>>() {
                        @Override
                        public void onError(String message, int statusCode, byte[] body) {
                            // A 401 on a filtered later page signs the user out through ViewUtils
                            // before the lock is released.
                            if(statusCode == 401) {
                                // Logout user and redirect to login
                                ViewUtils.logUserOut(getActivity());
                            }
                            swipeContainer.setRefreshing(false);
                            handleLock();
                        }

                        @Override
                        public void acceptResponse(List<IFeedItem> items) {
                            addItemsToAdapter(items);
                            handleLock();
                            if(page == 0) { canLoadMore = true;}
                        }
                    }, selectedUserId);
                }
            }
        }
        else{
            // No check for duplicates: the same page number can be queued more than once, and each
            // entry is fetched in turn.
            queue.add(page);
        }
    }

    /**
     * Builds the header item with the profile's children and seven calendar days, but adds nothing
     * if the adapter's first item is already a Meta item, so repeated calls from onCreateView and
     * onResume do not stack headers.
     */
    public void addMetaItem(){

        if(showMetaFeedView){
            MetaFeedItem metaItem = new MetaFeedItem();
            metaItem.setFeedItemType(FeedItemType.Meta);

            int totalItems = feedAdapter.getItemCount();

            if (totalItems > 0) {
                FeedItem previousItem = feedAdapter.getItem(0);
                if(previousItem.getFeedType() == FeedItemType.Meta) {
                    return;
                }
            }

            metaItem.children = Profile.getInstance().getChildList();
            ArrayList<CalendarItem> calendarItems = new ArrayList<>();

            // Days run from today (i = 0) to six days ahead (i = 6); Calendar.add on DATE rolls
            // across month and year ends.
            for (int i = 0; i < 7; i++) {
                Calendar date = Calendar.getInstance(Config.locale);
                date.setTime(new Date());
                date.add(Calendar.DATE, i);
                CalendarItem tempCalendarItem = new CalendarItem();
                tempCalendarItem.date = date.getTime();
                ArrayList<String> events = new ArrayList<>();
                events.add("bnetdebug");
                tempCalendarItem.events = events;
                calendarItems.add(tempCalendarItem);
            }

            metaItem.calendarItems = calendarItems;
            feedAdapter.addItem(metaItem);
        }
    }

    /**
     * If the sleep is interrupted the stack trace is printed and the method returns early;
     * Thread.sleep clears the thread's interrupt status when it throws.
     */
    public void delayForCancel(int delayValue) {
        try
        {
            Thread.sleep(delayValue);
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Releases the lock and then fetches the oldest queued page; because addItems locks again,
     * queued pages load one after another rather than at once.
     */
    public void handleLock() {
        locked = false;

        if(queue.size() > 0) {
            int nextPage = queue.get(0);
            queue.remove(0);
            addItems(nextPage);
        }
    }

    /**
     * Adds a check-in card at adapter position 1 only when none exists yet for this child, the
     * child is in geofence or beacon range, and either no filter is set or the filter is this
     * child.
     */
    public void insertCheckInItem(Child child, Boolean geofencing, Boolean beacon){

        if(feedAdapter.isCheckInItemInList(child.id)){}
        else{
            if(geofencing || beacon){
                // Only if no child has been selected, or the selected child == the newly added child
                if (selectedUserId == 0 || (child.id == selectedUserId)){

                    int id = child.id;
                    CheckInFeedItem checkInItem = new CheckInFeedItem(id);
                    feedAdapter.addItem(checkInItem, 1);

                }
            }
        }
    }

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    /**
     * Fails fast with ClassCastException when the host cannot receive childSwitch callbacks.
     */
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);

        if (a instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) a;
        } else {
            throw new ClassCastException(a.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void init() { }

    /**
     * Returns the view built earlier, if any, so the adapter, queue, listeners and scroll listener
     * are set up only once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (main != null) {
            return main;
        }

        main = inflater.inflate(R.layout.fragment_feed, container, false);

        // Created before anything can call addItems, which queues into it.
        queue = new ArrayList<>();

        // The adapter must exist before addMetaItem and setAdapter use it below.
        setNewFeedAdapter();


        //setup On Swipe Refresh Behaviour
        swipeContainer = (SwipeRefreshLayout) main.findViewById(R.id.swipeContainer);
        // A pull cancels in-flight requests, waits, forces the lock open and clears the queue so a
        // cancelled request cannot block the reload, removes non-sticky items, resets paging and
        // requests page 0 with endless scrolling disabled until it arrives.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VolleySingleton.getInstance().cancelPendingRequests();

                swipeContainer.setRefreshing(true);

                delayForCancel(100);

                locked = false;
                queue.clear();


                feedAdapter.refreshStatus();
                feedAdapter.removeAllButStickyElements();

                atPage = 0;
                scrollListener.resetCurrentPage();
                canLoadMore = false;
                addItems(atPage);
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.main);

        // The header is inserted into the adapter before the adapter is attached to the
        // RecyclerView.
        addMetaItem();

        //Use this setting to improve performance if you know that changes
        //in content do not change the layout size of the RecyclerView
        mRecyclerView = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mRecyclerView.setAdapter(feedAdapter);

        gotoTopButton = main.findViewById(R.id.feed_goto_top_button);
        NBStyle.button(gotoTopButton, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_link, NBStyle.Color.go_to_top_button_background);
        gotoTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        // Slides the go-to-top button by changing its top margin between -70 dp and 0 dp:
        // scrolling down (dy > 0) lowers the margin and scrolling up raises it. At 2 px per dp the
        // margin starts at -140; dy = -50 gives -90, then dy = -100 gives 10, which is clamped to
        // 0.
        scrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {

            private int min = Converter.dpToPx(getContext(), -70);
            private int max = Converter.dpToPx(getContext(), 0);
            private int current = min;

            @Override
            public void onLoadMore(int current_page) {
                // Attach more items to the feed container.

                // Checking if there's new items to load.
                if(canLoadMore) {
                    atPage++;
                    addItems(atPage);
                }
            }

            @Override
            public void onScrollChange(int dx, int dy) {
                // The total scroll decides whether the go-to-top button is shown
                totalScrolled += dy;
                RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) gotoTopButton.getLayoutParams();

                // Offset the current margin by the amount of scrolling
                current -= dy;

                // Ensure current within min and max ranges.
                if(current > max) {
                    current = max;
                } else if (current < min) {
                    current = min;
                }

                // The threshold compares summed raw pixels, so the button stays hidden until about
                // 1000 px of net downward scrolling.
                if(totalScrolled < 1000)
                {
                    current = min; // Reset to min. To avoid scrolling behaviours that the
                                   // listener does not pick up.
                    gotoTopButton.setVisibility(View.GONE);
                }
                else
                {
                    gotoTopButton.setVisibility(View.VISIBLE);
                }

                // TODO(?): Get rid of margins by using translation and recyclerview padding.
                margin.topMargin = current;
                gotoTopButton.setLayoutParams(margin);
            }
        };

        // This setter replaces any scroll listener set before it instead of adding another.
        mRecyclerView.setOnScrollListener(scrollListener);
        mOverlay = (LinearLayout) main.findViewById(R.id.feedfragment_overlay);

        // Show the overlay on the first start.
        if (firstStart) {
            mOverlay.setVisibility(View.VISIBLE);
            firstStart = false;
        }

        return main;
    }

    public Boolean showMetaFeedView = true;


    private HashMap<Integer, SwipeCache> cacheMap;

    /**
     * Set by the header's camera button; onActivityResult uploads only when it is set, and the
     * upload uses its id.
     */
    private Child cameraClickOnChild;

    /**
     * The picker is started from this fragment, so its result comes back to this fragment's
     * onActivityResult with ImagePicker.REQUEST_CODE.
     */
    private void beginCreateProfilePicture(Child child) {
        ImagePicker.Companion.with(this)
                .cropSquare()
                .compress(1024)	//Final image size will be less than 1 MB
                .maxResultSize(500, 500)	//Final image resolution will be at most 500 x 500
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picker results are handled; the picked file's path is decoded into a
        // Bitmap before upload.
        if (requestCode == ImagePicker.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (cameraClickOnChild != null) {
                onProfileImageCaptured(BitmapFactory.decodeFile(data.getData().getPath()));
            }
        }
    }

    /**
     * Re-encodes the bitmap as PNG, which is lossless so the quality of 100 has no effect, and
     * uploads the bytes for the chosen child; on success the profile is reloaded, and on error
     * nothing changes.
     */
    private void onProfileImageCaptured(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        new VolleyFeedHandles(getContext()).putPicture(cameraClickOnChild.id, byteArray, new NetworkListener<NetworkResponse>() {
            @Override
            public void acceptResponse(NetworkResponse response) {
                refreshMeAndReloadFeed();
            }

            @Override
            public void onError(String message, int statusCode, byte[] body) {

            }
        });
    }

    /**
     * Fetches the profile again, replaces it with Profile.setSelf, then builds and attaches a new
     * adapter over the same list so the rebuilt adapter starts after the profile change.
     */
    private void refreshMeAndReloadFeed() {
        new VolleyFeedHandles(getContext()).getMe(new NetworkListener<Profile>() {
            @Override
            public void acceptResponse(Profile object) {
                Profile.setSelf(object);
                setNewFeedAdapter();
                mRecyclerView.setAdapter(feedAdapter);
            }

            @Override
            public void onError(String message, int statusCode, byte[] body) {

            }
        });
    }

    /**
     * Reports a hit only for a stored, non-empty snapshot; on a hit its items are appended and
     * atPage is restored, and an empty snapshot counts as a miss so the caller loads fresh data.
     */
    private boolean checkAndInsertCached(int index) {
        if(cacheMap == null) {
            return false;
        } else if (!cacheMap.containsKey(index)) {
            return false;
        } else {
            SwipeCache cachedData = cacheMap.get(index);
            if(cachedData.getItems().size() == 0) {
                return false;
            } else {
                feedAdapter.addItems(cachedData.getItems());
                atPage = cachedData.getPage();
                return true;
            }
        }
    }

    /**
     * Stores everything but the adapter's first element together with atPage; a later save under
     * the same index overwrites the earlier snapshot, and the map is created on first use.
     */
    private void saveListToCache(int cacheIndex) {
        SwipeCache cachedData = new SwipeCache();

        // Current page
        cachedData.setPage(atPage);

        // Current items, except the first one
        cachedData.setItems(feedAdapter.getAllButFirstElement());

        // If a cache map does not exist. Create a new one.
        if(cacheMap == null) {
            cacheMap = new HashMap<>();
        }

        // Adding the cachedData to the map
        cacheMap.put(cacheIndex, cachedData);
    }

    /**
     * The adapter gets three sets of callbacks: camera and filter events from the header, detail
     * clicks sent to the host activity as OnDetailsSwitch, and check-in reports that open
     * ReportIntroFragment.
     */
    private void setNewFeedAdapter() {
        // Passing the child "clicked on" and the position of the current page.
        feedAdapter = new FeedAdapter(list, getContext(), new MetaFeedView.onFilterSwitch() {

            @Override
            public void cameraButtonPressed(Child child) {
                cameraClickOnChild = child;
                beginCreateProfilePicture(child);
            }

            @Override
            public void filterSwitch(Child child, int currentPage, int cacheIndex) {

                //And finally that we have at least one element in the list, before we want to remove it.
                if(feedAdapter.getItemCount() >= 1) {

                    // Cancel pending requests:
                    VolleySingleton.getInstance().cancelPendingRequests();

                    // Delay the chain of events by 50ms.
                    // This is done in order to ensure that a cancelled item does not appear again.
                    delayForCancel(50);

                    // Setting the swipeRefresh to false
                    swipeContainer.setRefreshing(false);

                    // Saves the current list to a cache map, of previously visited feeds.
                    saveListToCache(currentPage);

                    // Removes all elements but the sticky elements
                    feedAdapter.removeAllButStickyElements();

                    // Set the selected child, and reset the list of items.
                    // total scrolled is used to determine where we are scrolling.
                    selectedUserId = child != null ? child.id : 0;
                    totalScrolled = 0;

                    mListener.childSwitch(selectedUserId);

                    // Updates the checkInItemVisibility accordingly after choosing child.
                    updateCheckInItemVisibility(Profile.getInstance().getChildList());


                    // Checks for previously saved cache.
                    // If the cacheData exists, then there is no need to call the server for data
                    if(checkAndInsertCached(cacheIndex)) {
                        // After a cache hit the lock and queue are still cleared, so a request
                        // cancelled above cannot block the next scroll load; canLoadMore keeps its
                        // previous value.
                        locked = false;
                        queue.clear();
                    } else {
                        // Cache does not exist so we need to load fresh data.
                        // Reseting pages and retrieving new item
                        atPage = 0;
                        scrollListener.resetCurrentPage();

                        // Locking for more items until they have been fetched.
                        canLoadMore = false;
                        swipeContainer.setRefreshing(true);

                        // Getting the data to show in the list.
                        locked = false;
                        queue.clear();
                        addItems(atPage);
                    }
                }
            }
        }, (OnDetailsSwitch) getActivity(), new CheckinFeedViewInterface() {
            @Override
            public void checkinReportAvaliable(@NonNull ChildReportModel report) {
                // Opens only when the host is a BNetActivity: the report intro replaces the
                // current fragment and the floating button is removed with argument true.
                if(getActivity() instanceof BNetActivity) {
                    ReportIntroFragment fragment = ReportIntroFragment.Companion.newInstance(report);
                    BNetActivity bnetActivity = (BNetActivity) getActivity();
                    bnetActivity.switchFragment(fragment);
                    bnetActivity.removeFab(true);
                }
            }
        });
    }



    /**
     * Called on each filter switch with the new selectedUserId, which is 0 when no child is
     * selected.
     */
    public interface OnFragmentInteractionListener {
        void childSwitch(int id);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A spinner left running for a request cancelled elsewhere is stopped before the fragment
     * leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Ensuring that swipe refreshes when returning from details view.
        swipeContainer.setRefreshing(false);
    }

    /**
     * When the adapter holds exactly one item, the feed is rebuilt: requests are cancelled,
     * everything is cleared, paging and the scroll total are reset, the header and check-in cards
     * are added again, and page 0 is requested; the spinner call is posted to the view's message
     * queue so it runs after the current frame.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (feedAdapter.getItemCount() == 1) {
            VolleySingleton.getInstance().cancelPendingRequests();
            delayForCancel(50);
            swipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(true);
                }
            });

            feedAdapter.refreshStatus();

            feedAdapter.clear();
            atPage = 0;
            totalScrolled = 0;
            scrollListener.resetCurrentPage();
            addMetaItem();

            locked = false;
            addCheckInItems();
            addItems(atPage);

            if(getActivity() instanceof BNetActivity) {
                BNetActivity activity = (BNetActivity) getActivity();
                activity.removeFab(false);
            }
        }

        // Redraw the list when the translation state changed in the details view
        if(StateManager.getTranslationDetailStateChanged()) {
            feedAdapter.notifyDataSetChanged();
            StateManager.setTranslationDetailStateChanged(false);
        }
    }

    /**
     * Always returns true.
     */
    public boolean shouldCheckIfNotificationMode() {
        return true;
    }

    /**
     * Removes a child's existing card when the child is out of both geofence and beacon range, or
     * when a different child is selected as the filter.
     */
    public void removeCheckInItem(Child child, Boolean geofencing, Boolean beacon){

        if(feedAdapter.isCheckInItemInList(child.id)){

            // If neither geofencing nor beacon returns true, then we want to delete the item
            if (!(geofencing || beacon)){
                int id = child.id;
                feedAdapter.removeCheckInItem(id);
            }
            else{
                // removes the child item if another child is selected.
                if (selectedUserId != 0 && selectedUserId != child.id){
                    int id = child.id;
                    feedAdapter.removeCheckInItem(id);
                }
            }
        }
    }

    /**
     * Running insert then remove for each child keeps cards in step with the filter: with filter
     * 5, child 3 in range with a card is skipped by insert and removed by remove, while child 5 in
     * range without a card is inserted and then kept.
     */
    public void updateCheckInItemVisibility(List<Child> children){
        for(Child child : children){
            Boolean geofenceInRange = ApplicationContext.getChildGeofencingStatus(child.id);
            Boolean beaconInRange = ApplicationContext.getChildBeaconStatus(child.id);

            insertCheckInItem(child, geofenceInRange, beaconInRange); // Will not insert if a checkin item exists.
            removeCheckInItem(child, geofenceInRange, beaconInRange); // Will only remove if a checkin item exists.
        }
    }

    /**
     * Has effect only before onCreateView first builds the view, because later calls to
     * onCreateView return the cached view before the flag is read.
     */
    public void setFirstStart(boolean firstStart) {

        this.firstStart = firstStart;
    }

    /**
     * Forwarded unchanged to the adapter, so it requires onCreateView to have created the adapter
     * first.
     */
    public void updateActivity(ActivityFeedItem newActivityFeedItem){
        feedAdapter.updateActivityFeedItem(newActivityFeedItem);
    }

    public void updateConference(ConferenceFeedItem newConferenceFeedItem){
        feedAdapter.updateConferenceFeedItem(newConferenceFeedItem);
    }



}
