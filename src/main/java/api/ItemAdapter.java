package api;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import runtime.Checks;
import runtime.Marker;

/**
 * Inflates layoutRes for each row and passes binding and clicks to the listener. Build it through
 * companion.create, because the no-arg constructor leaves items and the listener null.
 */
public final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    public static final ItemAdapter.Companion companion = new ItemAdapter.Companion((Marker)null);
    private ArrayList<?> items;
    private int layoutRes;
    private ItemAdapter.OnViewLoadedListener onViewLoadedListener;

    @Override
    public ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Checks.requireParam(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false);
        Checks.requireValue(view, "from(parent.context).inf…layoutRes, parent, false)");
        ItemAdapter.OnViewLoadedListener listener = this.onViewLoadedListener;
        // Null only when the adapter was built without a listener, for example through the no-arg
        // constructor.
        if (listener == null) {
            Checks.throwUninitialized("onViewLoadedListener");
            listener = null;
        }

        return new ItemAdapter.ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ItemAdapter.ViewHolder holder, int position) {
        Checks.requireParam(holder, "holder");
        ArrayList<?> items = this.items;
        if (items == null) {
            Checks.throwUninitialized("items");
            items = null;
        }

        Object item = items.get(position);
        Checks.requireValue(item, "items[position]");
        holder.bind(item, position, this);
    }

    @Override
    public int getItemCount() {
        ArrayList<?> items = this.items;
        if (items == null) {
            Checks.throwUninitialized("items");
            items = null;
        }

        return items.size();
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show only after another notify
     * call. Every row is redrawn.
     */
    public final void setItems(ArrayList<?> items) {
        Checks.requireParam(items, "items");
        this.items = items;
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
     * The marker argument is ignored.
     */
    public ItemAdapter(ArrayList items, int layoutRes, ItemAdapter.OnViewLoadedListener onViewLoadedListener, Marker marker) {
        this(items, layoutRes, onViewLoadedListener);
    }

    public interface OnViewLoadedListener {
        void onViewLoaded(View view, Object item, int position, ItemAdapter adapter);

        void onViewBound(View view, Object item, int position, ItemAdapter adapter);
    }

    public static final class Companion {
        /**
         * layoutRes is not checked, so an invalid id fails only when the first row is inflated.
         */
        public final ItemAdapter create(ArrayList<?> items, int layoutRes, ItemAdapter.OnViewLoadedListener onViewLoadedListener) {
            Checks.requireParam(items, "items");
            Checks.requireParam(onViewLoadedListener, "onViewLoadedListener");
            return new ItemAdapter(items, layoutRes, onViewLoadedListener, (Marker)null);
        }

        private Companion() {
        }

        public Companion(Marker marker) {
            this();
        }
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private ItemAdapter.OnViewLoadedListener listener;

        public final void bind(Object any, int position, ItemAdapter adapter) {
            Checks.requireParam(any, "any");
            Checks.requireParam(adapter, "adapter");
            ItemAdapter.OnViewLoadedListener listener = this.listener;
            View view = this.itemView;
            Checks.requireValue(view, "itemView");
            // onViewBound runs on every bind, and the click handler is replaced each time. Clicks
            // therefore report the item and position of the latest bind.
            listener.onViewBound(view, any, position, adapter);
            // A click reports the holder's item view to the listener
            this.itemView.setOnClickListener(clicked -> this.listener.onViewLoaded(this.itemView, any, position, adapter));
        }

        public ViewHolder(View itemView, ItemAdapter.OnViewLoadedListener onViewLoadedListener) {
            super(itemView);
            Checks.requireParam(itemView, "itemView");
            Checks.requireParam(onViewLoadedListener, "onViewLoadedListener");
            this.listener = onViewLoadedListener;
        }
    }
}
