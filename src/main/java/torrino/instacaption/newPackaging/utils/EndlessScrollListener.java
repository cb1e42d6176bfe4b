/*
 * Compares the list's item count across scroll events so that onLoadMore fires once per page, with
 * pages counted from 1.
 */
package torrino.instacaption.newPackaging.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled near its end. After a call it waits until the list
 * has grown before it calls again, so each page is asked for once; a load that adds nothing ends
 * the paging.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * With 20 items and the last visible position at 17, 17 + 3 = 20 reaches the count, so the
     * next page is requested.
     */
    private static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    /**
     * Starts true, so nothing is requested until the list first holds items.
     */
    private boolean loading = true;
    private int currentPage = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // Only growth past previousTotal ends the wait; it also records the new size as the mark
        // for the next load.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            onLoadMore(++currentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);
}
