package com.xwray.groupie;

import android.view.View;

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder;

/**
 * Small replacement for Groupie's Item (Groupie is served by no registry reachable here): one row
 * of a GroupAdapter, giving its layout and binding its view holder.
 */
public abstract class Item<VH extends GroupieViewHolder> {

    public abstract int getLayout();

    public abstract void bind(VH viewHolder, int position);

    @SuppressWarnings("unchecked")
    public VH createViewHolder(View itemView) {
        return (VH) new GroupieViewHolder(itemView);
    }
}
