package listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a linear list is scrolled (or laid out) to within a few items of
 * its end. After asking, it waits until the list has grown before it asks again, so a page that
 * brings nothing ends the paging; a new adapter (a reloaded list) starts the count over.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private final int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private RecyclerView.Adapter<?> adapter;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (recyclerView.getAdapter() != adapter) {
            adapter = recyclerView.getAdapter();
            currentPage = 0;
            previousTotalItemCount = 0;
            loading = true;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, lastVisibleItemPosition);
        }
    }

    /**
     * @param page the page asked for, counted from 1
     * @param totalItemsCount items in the list when asked
     * @param lastVisibleItemPosition position of the last visible item
     */
    public abstract void onLoadMore(int page, int totalItemsCount, int lastVisibleItemPosition);
}
