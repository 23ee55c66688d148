/*
 * The mLoading flag is the only state shared between scroll callbacks and the caller. Once it is
 * set, nothing is requested again until resetLoading clears it, even if the listener is null.
 */
package net.evvotec.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once a list scrolled downwards shows one of its last visibleThreshold
 * items. It then waits for resetLoading(), called when the page has arrived, before asking again.
 */
public class PaginationOnScrollListener extends RecyclerView.OnScrollListener {

    public interface PaginationListener {
        void doPagination();
    }

    private final int mVisibleThreshold;
    private final PaginationListener mListener;
    private boolean mLoading = false;

    public PaginationOnScrollListener(int visibleThreshold, PaginationListener listener) {
        mVisibleThreshold = visibleThreshold;
        mListener = listener;
    }

    public void resetLoading() {
        mLoading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward scrolls and layout passes with dy 0 are ignored. Only LinearLayoutManager and its
        // subclasses can report the last visible position used below.
        if (dy <= 0 || mLoading || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
            return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // Worked example: 20 items, threshold 5 and last visible position 14 give 14 + 5 = 19 >=
        // 19, so a page is requested. An empty list never asks.
        if (totalItemCount > 0 && lastVisibleItem + mVisibleThreshold >= totalItemCount - 1) {
            mLoading = true;
            if (mListener != null)
                mListener.doPagination();
        }
    }
}
