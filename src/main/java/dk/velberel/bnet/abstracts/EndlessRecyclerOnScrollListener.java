package dk.velberel.bnet.abstracts;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end, once per page: a new request is
 * made only after the item count grew since the last one.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /** Rows left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mLinearLayoutManager;
    private int previousTotal = 0;
    /**
     * Starts true, so the first item count seen is taken as a page that arrived, not as a reason
     * to ask for one.
     */
    private boolean loading = true;
    private int currentPage = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Runs on every scroll, also while a page is still loading.
        onScrollChange(dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // A grown count means the requested page has arrived; until then no further page is asked
        // for.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // Example: 40 items, 10 on screen, first visible at 25: 40 - 10 = 30 and 25 + 5 = 30, so
        // the next page is asked for.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    /**
     * Starts counting again from the first page, e.g. after the list was reloaded.
     */
    public void resetCurrentPage() {
        currentPage = 0;
        previousTotal = 0;
        loading = true;
    }

    public abstract void onLoadMore(int currentPage);

    /**
     * Called on every scroll with the distance scrolled.
     */
    public abstract void onScrollChange(int dx, int dy);
}
