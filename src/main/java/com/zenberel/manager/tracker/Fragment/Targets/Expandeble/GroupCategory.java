package com.zenberel.manager.tracker.Fragment.Targets.Expandeble;

import com.zenberel.manager.tracker.Fragment.Monitor.MarkerData;

import java.util.List;

/**
 * One section of the target lists: a group name and its devices, or its "no data" placeholder.
 */
public class GroupCategory implements ParentListItem {
    private final String mName;
    private final List<MarkerData> mDevices;

    public GroupCategory(String name, List<MarkerData> devices) {
        mName = name;
        mDevices = devices;
    }

    public String getName() {
        return mName;
    }

    @Override
    public List<MarkerData> getChildItemList() {
        return mDevices;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
