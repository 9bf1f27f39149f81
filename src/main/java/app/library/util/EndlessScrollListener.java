package app.library.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore whenever, scrolling down, the last visible item comes within VISIBLE_THRESHOLD
 * items of the end of the list. Works with a LinearLayoutManager or a GridLayoutManager. The
 * screens drop the calls made while a page loads or after the last page, so a page that failed
 * is asked for again on the next scroll.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    // How many times onLoadMore has been called.
    private int currentPage = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            currentPage++;
            onLoadMore(currentPage, total);
        }
    }

    /**
     * Asks for the next page; page counts the calls made so far, starting at 1.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
