package com.zenberel.manager.tracker.Fragment.Targets.Expandeble;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base type for parent rows. ExpandableRecyclerAdapter expands or collapses the row's children
 * when its itemView is tapped.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {
    public ParentViewHolder(View itemView) {
        super(itemView);
    }
}
