package y2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Groupie's GroupAdapter (the app names it by its minified name y2.d_2; Groupie is
 * served by no registry reachable here). Only what the app uses: a flat list of items, each row
 * inflated from its item's layout. N is GroupAdapter.update (minified name as the app calls it).
 */
public class d_2<VH extends z2.a_2> extends RecyclerView.Adapter<VH> {
    private final List<Item<VH>> items = new ArrayList<>();

    /**
     * Shows exactly the given items from now on.
     */
    public void N(Collection<? extends Item<VH>> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayout();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int layout) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        for (Item<VH> item : items) {
            if (item.getLayout() == layout) {
                return item.createViewHolder(itemView);
            }
        }
        throw new IllegalStateException("No item with layout " + layout);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        items.get(position).bind(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
