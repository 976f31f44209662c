/*
 * A scroll listener that asks a subclass for the next page when the user nears the end of a
 * RecyclerView. onScrolled treats growth of the item count as the end of a load. It then calls
 * onLoadMore once the end of the shown items plus the threshold passes the total. resetState
 * rewinds to the starting page when the list is replaced.
 */
package rs.netlink.android;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPage = 0;

    /**
     * Set only by the constructors, and read on every scroll event.
     */
    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(GridLayoutManager gridLayoutManager) {
        this.layoutManager = gridLayoutManager;
        visibleThreshold = visibleThreshold * gridLayoutManager.getSpanCount();
    }

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    /**
     * Call this when the data set is replaced, for example on a new query. loading is set true so
     * the next growth counts as a finished load.
     */
    public void resetState() {
        this.currentPage = this.startingPage;
        this.previousTotal = 0;
        this.loading = true;
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        int totalItemCount = layoutManager.getItemCount();

        int firstVisibleItemPosition = 0;
        // GridLayoutManager extends LinearLayoutManager, so it is tested first; either branch
        // yields the first visible position.
        if (layoutManager instanceof GridLayoutManager)
            firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        else if (layoutManager instanceof LinearLayoutManager)
            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (totalItemCount < previousTotal) {
            // A smaller count means the list was cleared or replaced. For example, 40 dropping to
            // 0 resets the page and sets loading, so the next fill is taken as a finished load.
            this.currentPage = this.startingPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // With loading true, previousTotal 20 and a new count of 40, loading clears and
        // previousTotal becomes 40.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && (firstVisibleItemPosition + layoutManager.getChildCount() + visibleThreshold > totalItemCount)) {
            // With a threshold of 5, 40 items and 8 shown, a first visible position of 28 gives 41 > 40
            // and loads page n+1. Position 27 gives 40 and does not load.
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            // Setting loading blocks repeated calls until the item count grows again.
            loading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

}
