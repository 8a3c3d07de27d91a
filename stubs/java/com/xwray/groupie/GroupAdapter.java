package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small replacement for Groupie's GroupAdapter (Groupie is served by no registry reachable here).
 * Only what the app uses: a flat list of items, each row inflated from its item's layout.
 */
public class GroupAdapter<VH extends GroupieViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<Item<VH>> items = new ArrayList<>();

    /**
     * Shows exactly the given items from now on.
     */
    public void update(Collection<? extends Item<VH>> newItems) {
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
