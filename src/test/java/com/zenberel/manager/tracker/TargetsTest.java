/*
 * Tests the Targets tab of MainActivity after a fresh sign-in, on a 1200dp-tall screen so that the
 * pages' lists have room to lay out their rows. The tab holds All, Online and Offline pages as
 * child fragments of the container fragment. names() collects the visible texts of one page, minus
 * its status lines, which gives the group headers and device names in screen order. The tests
 * check tab counts, grouping, collapsing, opening a device's detail, reloading from preferences,
 * and which fragments remain after leaving.
 */
package com.zenberel.manager.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.Fragment.Monitor.MonitorFragment;
import com.zenberel.manager.tracker.Fragment.Targets.AllFragment;
import com.zenberel.manager.tracker.Fragment.Targets.Offline_Fragment;
import com.zenberel.manager.tracker.Fragment.Targets.OnlineFragment;
import com.zenberel.manager.tracker.TrackDetail.TrackDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Targets, MainActivity's second tab. */
@RunWith(PhoneRunner.class)
@Config(qualifiers = "h1200dp")
public class TargetsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Phone.newProcess();
        main = Phone.signIn();
        Phone.tap(main, R.id.ll_footer_targets);
    }

    /** The group and device names that a page shows, without the status lines. */
    private List<String> names(Class<? extends Fragment> page) {
        // A condition that is always true just idles the main looper once, so pending page work
        // runs before the texts are read.
        Phone.waitFor(() -> true);
        // The pages sit in the container fragment's child fragment manager, not in the activity's
        // manager.
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.fm_container).getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                List<String> names = new ArrayList<>();
                for (String text : Phone.texts(fragment.getView())) {
                    // Status lines begin with "Online" or "Offline", so dropping them leaves only
                    // headers and names.
                    if (!text.startsWith("Online") && !text.startsWith("Offline")) {
                        names.add(text);
                    }
                }
                return names;
            }
        }
        throw new AssertionError("no page " + page);
    }

    @Test
    public void tabsCountAndListGroupsAndARowOpensTheDetail() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The counts in brackets add up: 4 online plus 2 offline make the 6 vehicles that sign-in
        // waits for on the map.
        assertEquals("All[6]", tabs.getTabAt(0).getText().toString());
        assertEquals("Online[4]", tabs.getTabAt(1).getText().toString());
        assertEquals("Offline[2]", tabs.getTabAt(2).getText().toString());

        assertEquals(Arrays.asList("City", "Truck 7", "Bike 3", "SUV 9", "Long haul", "Bus 21", "Car 5", "Phone 1", "Reserve", "No data"),
                names(AllFragment.class));
        assertTrue(Phone.texts(main.findViewById(R.id.tabs).getRootView()).contains("Offline(1d3h20min)"));

        // tapText climbs from the "Bike 3" text to the nearest ancestor with a click listener,
        // which is the row.
        Phone.tapText(main.findViewById(R.id.viewpager), "Bike 3");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra reads "name(number)", the same form that TrackDetailTest.open uses.
        assertEquals("Bike 3(15)", detail.getStringExtra("id"));
    }

    @Test
    public void groupsCollapseAndExpandAndEachTabListsItsState() {
        Phone.tapText(main.findViewById(R.id.viewpager), "City");
        // Tapping a group header hides its devices (Truck 7, Bike 3 and SUV 9 under City), and a
        // second tap shows them again.
        assertEquals(Arrays.asList("City", "Long haul", "Bus 21", "Car 5", "Phone 1", "Reserve", "No data"), names(AllFragment.class));
        Phone.tapText(main.findViewById(R.id.viewpager), "City");
        assertTrue(names(AllFragment.class).contains("SUV 9"));

        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("City", "Truck 7", "Bike 3", "Long haul", "Car 5", "Phone 1"), names(OnlineFragment.class));
        tabs.getTabAt(2).select();
        // Each page groups only devices in its state, and the group order can differ from page to
        // page: here "Long haul" comes before "City".
        assertEquals(Arrays.asList("Long haul", "Bus 21", "City", "SUV 9"), names(Offline_Fragment.class));

        Phone.tapText(main.findViewById(R.id.viewpager), "SUV 9");
        assertEquals("SUV 9(23)", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void theAllTabShowsTheStoredListEachTimeItIsShownAndLeavingTakesThePagesAlong() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Written while the All page is off screen; showing that page again must read this stored
        // JSON list rather than the one from sign-in.
        new ZENBEREL_Manager_SharedPreference(main).putString(ConstantData.PREF_ALL_LIST,
                "[{\"device_Name\":\"Van 2\",\"device_Id\":\"40\",\"group_name\":\"Depot\",\"status\":\"Online\"}]");
        tabs.getTabAt(0).select();
        assertEquals(Arrays.asList("Depot", "Van 2"), names(AllFragment.class));

        Phone.tap(main, R.id.ll_footer_me);
        Phone.waitFor(() -> true);
        // After the switch to Me, the activity's manager holds only the new container fragment, so
        // the Targets pages did not stay behind.
        assertEquals(Collections.singletonList(main.getSupportFragmentManager().findFragmentById(R.id.fm_container)),
                main.getSupportFragmentManager().getFragments());
    }

    @Test
    public void headerRefreshGoesBackToMonitor() {
        Phone.tap(main, R.id.ll_header_refresh);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fm_container) instanceof MonitorFragment);
        // The refresh swaps the container back to Monitor and leaves the activity open.
        assertFalse(main.isFinishing());
    }
}
