/*
 * Callback for a click or long click on a positioned item.
 */
package com.zenberel.manager.tracker.Fragment.Targets;

import android.view.View;

public interface ItemClickListener
{
    void onClick(View view, int position, boolean isLongClick);
}
