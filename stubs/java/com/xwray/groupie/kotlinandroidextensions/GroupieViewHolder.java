package com.xwray.groupie.kotlinandroidextensions;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Small replacement for Groupie's GroupieViewHolder (kotlin-android-extensions flavour). Groupie is
 * served by no registry reachable here, so this keeps only what the app uses: a view holder over
 * the row's view.
 */
public class GroupieViewHolder extends RecyclerView.ViewHolder {

    public GroupieViewHolder(View containerView) {
        super(containerView);
    }

    public View getContainerView() {
        return itemView;
    }
}
