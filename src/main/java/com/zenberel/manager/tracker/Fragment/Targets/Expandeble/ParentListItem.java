/*
 * Lets a parent row expose its child items and whether it starts expanded.
 */
package com.zenberel.manager.tracker.Fragment.Targets.Expandeble;

import java.util.List;

public interface ParentListItem {
    public List<?> getChildItemList();
    public boolean isInitiallyExpanded();
}
