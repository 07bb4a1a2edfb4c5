package com.zenberel.manager.tracker.Fragment.Targets.Expandeble;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base type for child rows; adds nothing beyond RecyclerView.ViewHolder.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    /**
     * Default constructor.
     *
     * @param itemView The {@link View} being hosted in this ViewHolder
     */
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
