/*
 * Each onScrolled reads three positions from the layout manager and compares them with the last
 * triple reported. The hook runs only when at least one position differs. The stored state starts
 * at NO_POSITION, so the first call with real positions always reports.
 */
package helpers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports the visible positions of a linear list whenever they change after a scroll or a layout.
 */
public abstract class VisibleItemsScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    /**
     * Starting at NO_POSITION makes the first real positions count as a change.
     */
    private int firstVisible = RecyclerView.NO_POSITION;
    private int firstCompletelyVisible = RecyclerView.NO_POSITION;
    private int lastCompletelyVisible = RecyclerView.NO_POSITION;

    public VisibleItemsScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int firstCompletely = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletely = layoutManager.findLastCompletelyVisibleItemPosition();
        // An unchanged triple is skipped: a previous (3, 4, 9) followed by (3, 4, 9) reports
        // nothing, while (3, 4, 10) reports.
        if (first == firstVisible && firstCompletely == firstCompletelyVisible && lastCompletely == lastCompletelyVisible) {
            return;
        }
        // The new positions are stored before the hook runs, so a scroll caused by the hook is
        // compared against them.
        firstVisible = first;
        firstCompletelyVisible = firstCompletely;
        lastCompletelyVisible = lastCompletely;
        onVisiblePositionsChanged(first, firstCompletely, lastCompletely);
    }

    public abstract void onVisiblePositionsChanged(int firstVisibleItemPosition, int firstCompletelyVisibleItemPosition, int lastCompletelyVisibleItemPosition);
}
