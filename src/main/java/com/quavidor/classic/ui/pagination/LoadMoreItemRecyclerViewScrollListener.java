/*
 * Triggers page loads while the user scrolls a list. On each scroll it reads the total item count
 * and the first visible position from the layout manager it was given, and the grid manager wins
 * if both are set. A load is only allowed after the item count has grown past the last recorded
 * total. Once the user is near the end, it raises the page number, calls the subclass's onLoadMore
 * and locks until more items arrive.
 */
package com.quavidor.classic.ui.pagination;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.ui.custom.LinearLayoutManager;

public abstract class LoadMoreItemRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = "LoadMoreItemRecyclerViewScrollListener";

    private int mPreviousTotal = 0;
    /**
     * Starts locked, so the first load can only fire after the initial data has raised the count
     * above 0.
     */
    private boolean mLoading = true;
    private int mVisibleThreshold = 45;
    int mFirstVisibleItem;
    int mVisibleItemCount;
    int mTotalItemCount;

    /**
     * Incremented before each callback, so the first load reports page 1.
     */
    private int current_page = 0;

    private LinearLayoutManager mLinearLayoutManager;
    private GridLayoutManager mGridLayoutManager;

    public LoadMoreItemRecyclerViewScrollListener(com.quavidor.classic.ui.custom.LinearLayoutManager linearLayoutManager,
                                                  GridLayoutManager gridLayoutManager) {

        this.mLinearLayoutManager = linearLayoutManager;
        this.mGridLayoutManager = gridLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        // Counts only the child views currently attached, which approximates the rows on screen.
        mVisibleItemCount = recyclerView.getChildCount();

        if (mLinearLayoutManager != null) {
            mTotalItemCount = mLinearLayoutManager.getItemCount();
            mFirstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        }

        if (mGridLayoutManager != null) {
            mTotalItemCount = mGridLayoutManager.getItemCount();
            mFirstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();
        }

        // Unlocks when new items have arrived and records the new total, so the next load waits
        // for a further increase.
        if (mLoading) {
            if (mTotalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = mTotalItemCount;
            }
        }

        // For example, with 100 items, 10 visible and the first visible at 50, the check is 90 <=
        // 95, so page 1 loads; a first visible position of 0 never triggers a load.
        if (!mLoading && (mTotalItemCount - mVisibleItemCount) <= (mFirstVisibleItem + mVisibleThreshold) && mFirstVisibleItem > 0) {
            // Close to the end of the list

            current_page++;

            onLoadMore(current_page);

            mLoading = true;
        }
    }

    /**
     * Receives the page number to fetch; the subclass converts it into its own offset.
     */
    public abstract void onLoadMore(int current_page);
}
