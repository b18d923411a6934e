/*
 * Feed screen for bulletins, loaded in pages of ten through VolleyFeedHandles for the selected
 * child and the logged-in profile. addItems sends one request at a time using the inherited locked
 * flag; pages requested while it is set go onto the inherited queue. Pull-to-refresh cancels
 * pending requests, clears the feed down to its sticky elements and reloads from page zero.
 */
package dk.velberel.bnet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;

import java.util.List;

public class BulletinFragment extends FeedFragment implements ChildConsumer{

    private final int pageSize = 10;
    private MenuTopbar topbar;

    public static BulletinFragment newInstance(){
        BulletinFragment bulletinFragment = new BulletinFragment();
        bulletinFragment.showMetaFeedView = false;
        return bulletinFragment;
    }

    @Override
    public void addItems(final int page) {

        delayForCancel(50);
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
        if (!locked) {
            locked = true;
            // The offset is page times pageSize; for example, page 2 asks for 10 items starting at
            // offset 20.
            volleyFeedHandles.getBulletinItems(Profile.getInstance().id, page * pageSize, pageSize, selectedUserId, new NetworkListener<List<IFeedItem>>() {
                @Override
                public void onError(String errMsg, int responseCode, byte[] data) {
                    swipeContainer.setRefreshing(false);
                    handleLock();
                }

                @Override
                public void acceptResponse(List<IFeedItem> response) {
                    addItemsToAdapter(response);
                    handleLock();
                    // Refresh sets canLoadMore to false, so paging resumes only once the first
                    // page has arrived.
                    if (page == 0) {
                        canLoadMore = true;
                    }
                }
            });
        } else {
            // Page numbers asked for while a request is in flight are kept here rather than sent
            // at once.
            queue.add(page);
        }
    }

    @Override
    public void insertCheckInItem(Child aChild, Boolean atCheckIn, Boolean atCheckOut) {

    }

    @Override
    public void addMetaItem() {
        super.addMetaItem();
        addItems(0);
    }

    @Override
    public void handleLock() {
        super.handleLock();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VolleySingleton.getInstance().cancelPendingRequests();
                swipeContainer.setRefreshing(true);
                delayForCancel(100);
                // The lock is cleared and the queue emptied so that the page-0 request in addItems
                // is sent, not queued behind old pages.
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

        topbar = view.findViewById(R.id.fragment_feed_top);
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle(getString(R.string.bulletins));

        return view;
    }

    @Override
    public void setChild(@NonNull Child child) {
        // The child's id becomes the selectedUserId passed to every later bulletin request.
        this.selectedUserId = child.id;
    }

    @Override
    public boolean shouldCheckIfNotificationMode(){
        return false;
    }
}
