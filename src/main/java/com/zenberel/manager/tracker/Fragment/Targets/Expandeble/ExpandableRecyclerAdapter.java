/*
 * Builds a flat row list from the parents and keeps it in step with a per-parent expanded flag.
 * The constructor fills both from each parent's initial state. After that, toggle is the only
 * method that changes them: it inserts or removes the tapped parent's children right after it and
 * tells RecyclerView the exact range. Rows are told apart by type alone, parents being
 * ParentListItem instances and everything else a child. The subclass creates and binds each kind
 * of row through the four abstract methods.
 */
package com.zenberel.manager.tracker.Fragment.Targets.Expandeble;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over sections: each ParentListItem is a row followed, while it is
 * expanded, by a row for each of its children. A tap on a parent row expands or collapses it.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view-type values that getItemViewType returns and onCreateViewHolder branches on.
     */
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    /**
     * Held by reference and searched by toggle through indexOf. mExpanded is sized from it only
     * once, so this list must keep its size afterwards.
     */
    private final List<? extends ParentListItem> mParentItemList;
    /**
     * Entry i is the state of parent i in mParentItemList, not of the row at position i.
     */
    private final boolean[] mExpanded;
    // The visible rows: parent items, each followed by its children while it is expanded.
    private final List<Object> mItemList = new ArrayList<>();
    private ExpandCollapseListener mExpandCollapseListener;

    public interface ExpandCollapseListener {
        /** position is the index of the parent in the list given to the adapter. */
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }

    /**
     * Example: parent A with children a1 and a2, and parent B with b1, both starting expanded,
     * give rows A, a1, a2, B, b1 and a count of 5. If B started collapsed, the rows would be A,
     * a1, a2, B.
     */
    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        mExpanded = new boolean[parentItemList.size()];
        for (int i = 0; i < parentItemList.size(); i++) {
            ParentListItem parent = parentItemList.get(i);
            mExpanded[i] = parent.isInitiallyExpanded();
            mItemList.add(parent);
            if (mExpanded[i]) {
                mItemList.addAll(parent.getChildItemList());
            }
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        mExpandCollapseListener = expandCollapseListener;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is a ParentListItem counts as a parent, so child items must not implement
        // that interface.
        return mItemList.get(position) instanceof ParentListItem ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            final PVH parentViewHolder = onCreateParentViewHolder(viewGroup);
            // The listener is set once per holder and asks for the position at tap time, because
            // the row moves as sections above it open and close.
            parentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = parentViewHolder.getAdapterPosition();
                    // NO_POSITION comes while the holder's row is being removed or while adapter
                    // changes are not yet laid out; such a tap is ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        toggle(position);
                    }
                }
            });
            return parentViewHolder;
        }
        return onCreateChildViewHolder(viewGroup);
    }

    /**
     * The casts hold because onCreateViewHolder made a PVH for every parent-type row and a CVH for
     * every other row, and RecyclerView binds a holder only to rows of its own view type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object listItem = mItemList.get(position);
        if (listItem instanceof ParentListItem) {
            onBindParentViewHolder((PVH) holder, position, (ParentListItem) listItem);
        } else {
            onBindChildViewHolder((CVH) holder, position, listItem);
        }
    }

    private void toggle(int position) {
        // Only parent holders get the click listener, so this row is always a parent.
        ParentListItem parent = (ParentListItem) mItemList.get(position);
        int parentIndex = mParentItemList.indexOf(parent);
        List<?> children = parent.getChildItemList();
        // The flag is flipped first, so the branch below acts on the new state.
        mExpanded[parentIndex] = !mExpanded[parentIndex];
        if (mExpanded[parentIndex]) {
            // Children go directly after the parent, and the same start and count are reported so
            // RecyclerView shifts the rows below. Example: with rows A, B, b1, tapping A (children
            // a1, a2) at 0 gives A, a1, a2, B, b1 and reports the range starting at 1 with a count
            // of 2.
            mItemList.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
            if (mExpandCollapseListener != null) {
                mExpandCollapseListener.onListItemExpanded(parentIndex);
            }
        } else {
            // Clearing the sub-list removes the rows from mItemList itself. It removes as many
            // rows as the child list holds now, so that list must not change size while its parent
            // is expanded. Example: rows A, a1, a2, B, b1 with A tapped at 0 lose rows 1 and 2.
            mItemList.subList(position + 1, position + 1 + children.size()).clear();
            notifyItemRangeRemoved(position + 1, children.size());
            if (mExpandCollapseListener != null) {
                mExpandCollapseListener.onListItemCollapsed(parentIndex);
            }
        }
    }
}
