/*
 * Fills ExpandableRecyclerAdapter's two kinds of row from GroupCategory sections. Group rows show
 * the section name from list_item_group, and MoviesViewHolder binds the device rows from
 * list_item_target. Every section starts expanded because GroupCategory returns true for that, and
 * tapping a group row collapses it through the base class. Device-row clicks build the
 * TrackDetailActivity intent here.
 */
package com.zenberel.manager.tracker.Fragment.Targets.Expandeble;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Fragment.Monitor.MarkerData;
import com.zenberel.manager.tracker.Fragment.Targets.ItemClickListener;
import com.zenberel.manager.tracker.R;
import com.zenberel.manager.tracker.TrackDetail.TrackDetailActivity;

import java.util.List;

/**
 * Lists the target groups with their devices. A tap on a device row opens TrackDetailActivity
 * for it; placeholder rows of empty groups open nothing.
 */
public class MovieCategoryAdapter extends ExpandableRecyclerAdapter<MovieCategoryAdapter.GroupViewHolder, MoviesViewHolder> {
    private final Context mContext;
    private final LayoutInflater mInflater;

    public MovieCategoryAdapter(Context context, List<GroupCategory> groupCategoryList) {
        super(groupCategoryList);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    static class GroupViewHolder extends ParentViewHolder {
        final TextView txtGroupName;

        GroupViewHolder(View itemView) {
            super(itemView);
            // The name view is found once per holder and reused on every bind.
            txtGroupName = (TextView) itemView.findViewById(R.id.txt_group_name);
        }
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new GroupViewHolder(mInflater.inflate(R.layout.list_item_group, parentViewGroup, false));
    }

    @Override
    public MoviesViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        return new MoviesViewHolder(mInflater.inflate(R.layout.list_item_target, childViewGroup, false));
    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // The cast holds because the constructor accepts only GroupCategory parents.
        parentViewHolder.txtGroupName.setText(((GroupCategory) parentListItem).getName());
    }

    @Override
    public void onBindChildViewHolder(MoviesViewHolder childViewHolder, int position, Object childListItem) {
        // Children come from GroupCategory.getChildItemList, which is a MarkerData list.
        final MarkerData markerData = (MarkerData) childListItem;
        childViewHolder.bind(mContext, markerData, position);
        // A new listener is set on every bind so it captures this row's MarkerData, not the one
        // the recycled holder showed before.
        childViewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if (!markerData.getDevice_Name().equalsIgnoreCase("")) {
                    Intent intent = new Intent(mContext, TrackDetailActivity.class);
                    // Name "Truck 7" and id "12" give the extra "Truck 7(12)".
                    intent.putExtra(ConstantData.EXTRAS_ID, markerData.getDevice_Name() + "(" + markerData.getDevice_Id() + ")");
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
