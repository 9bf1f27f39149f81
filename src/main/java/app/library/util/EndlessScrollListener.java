package app.library.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when, scrolling down, the last visible item comes within VISIBLE_THRESHOLD
 * items of the end of the list. Works with a LinearLayoutManager or a GridLayoutManager.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    // The page last asked for; the item count seen when it was asked; true until the count grows.
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (dy <= 0) {
            return;
        }
        int total = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        // A shrunken list (a load-more row removed, or the list reset) starts counting again.
        if (total < previousTotal) {
            previousTotal = total;
            if (total == 0) {
                currentPage = 0;
                loading = true;
            }
        }
        // The list grew: the last request has been answered.
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        if (!loading && lastVisible + VISIBLE_THRESHOLD >= total) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, total);
        }
    }

    /**
     * Asks for the next page; page counts the calls made so far, starting at 1.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
