/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager that calls onLoadMore on each
 * downward scroll step while the last visible row is within VISIBLE_THRESHOLD of the end.
 */
package com.alnerix.mdealer.views;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore while the list is scrolled down and its last rows are visible.
 */
public abstract class OnScrollToLoadMoreListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 2;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Example: 20 items, last visible position 18: 18 + 2 = 20 ≥ 20, so it loads; zero or
        // upward dy never does.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
