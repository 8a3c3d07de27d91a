/*
 * Adapter that inflates one fixed layout for every row and hands the work to a listener.
 * onViewBound fills a row on each bind, and onViewLoaded reports a click on that row. The items
 * list, layout and listener are set together by create, and setItems later swaps the list and
 * redraws. Until items and the listener are set, counting, creating and binding throw.
 */
package api;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Inflates layoutRes for each row and passes binding and clicks to the listener. Build it through
 * Companion.create, because the no-arg constructor leaves items and the listener null.
 */
public final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    public static final ItemAdapter.Companion Companion = new ItemAdapter.Companion(null);
    /**
     * Holds the caller's list by reference; changes made to it outside setItems show only after a
     * notify call.
     */
    private ArrayList<?> items;
    private int layoutRes;
    private ItemAdapter.OnViewLoadedListener onViewLoadedListener;

    @Override
    public ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(parent.context).inf…layoutRes, parent, false)");
        ItemAdapter.OnViewLoadedListener listener = this.onViewLoadedListener;
        if (listener == null) {
            // Throws when no listener was given, so a holder is never built without one.
            Intrinsics.throwUninitializedPropertyAccessException("onViewLoadedListener");
            listener = null;
        }

        return new ItemAdapter.ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ItemAdapter.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ArrayList<?> items = this.items;
        if (items == null) {
            Intrinsics.throwUninitializedPropertyAccessException("items");
            items = null;
        }

        // The position comes from RecyclerView and must be inside items, or get throws.
        Object item = items.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "items[position]");
        holder.bind(item, position, this);
    }

    @Override
    public int getItemCount() {
        ArrayList<?> items = this.items;
        if (items == null) {
            // getItemCount throws rather than returning zero when items was never set.
            Intrinsics.throwUninitializedPropertyAccessException("items");
            items = null;
        }

        return items.size();
    }

    public final void setItems(ArrayList<?> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
        // Redraws every row, because the adapter has no finer record of what changed.
        this.notifyDataSetChanged();
    }

    public ItemAdapter() {
    }

    private ItemAdapter(ArrayList<?> items, int layoutRes, ItemAdapter.OnViewLoadedListener onViewLoadedListener) {
        this();
        this.items = items;
        this.layoutRes = layoutRes;
        this.onViewLoadedListener = onViewLoadedListener;
    }

    /**
     * The marker argument is ignored; this constructor only forwards to the private one.
     */
    public ItemAdapter(ArrayList items, int layoutRes, ItemAdapter.OnViewLoadedListener onViewLoadedListener, DefaultConstructorMarker marker) {
        this(items, layoutRes, onViewLoadedListener);
    }

    public static ItemAdapter create(ArrayList<?> items, int layoutRes, ItemAdapter.OnViewLoadedListener onViewLoadedListener) {
        return Companion.create(items, layoutRes, onViewLoadedListener);
    }

    public interface OnViewLoadedListener {
        /**
         * Called from the click handler that bind installs, with the item and position captured at
         * that bind.
         */
        void onViewLoaded(View view, Object item, int position, ItemAdapter adapter);

        /**
         * Called on every bind, including rebinding a recycled holder, so it must fully reset the
         * view.
         */
        void onViewBound(View view, Object item, int position, ItemAdapter adapter);
    }

    public static final class Companion {
        public final ItemAdapter create(ArrayList<?> items, int layoutRes, ItemAdapter.OnViewLoadedListener onViewLoadedListener) {
            Intrinsics.checkNotNullParameter(items, "items");
            Intrinsics.checkNotNullParameter(onViewLoadedListener, "onViewLoadedListener");
            return new ItemAdapter(items, layoutRes, onViewLoadedListener, null);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private ItemAdapter.OnViewLoadedListener listener;

        /**
         * Calls onViewBound, then replaces the row's click handler. A recycled holder therefore
         * reports the item it currently shows, not an earlier one.
         */
        public final void bind(Object any, int position, ItemAdapter adapter) {
            Intrinsics.checkNotNullParameter(any, "any");
            Intrinsics.checkNotNullParameter(adapter, "adapter");
            ItemAdapter.OnViewLoadedListener listener = this.listener;
            View view = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            listener.onViewBound(view, any, position, adapter);
            // A click reports the holder's item view to the listener
            this.itemView.setOnClickListener(clicked -> this.listener.onViewLoaded(this.itemView, any, position, adapter));
        }

        public ViewHolder(View itemView, ItemAdapter.OnViewLoadedListener onViewLoadedListener) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            Intrinsics.checkNotNullParameter(onViewLoadedListener, "onViewLoadedListener");
            this.listener = onViewLoadedListener;
        }
    }
}
