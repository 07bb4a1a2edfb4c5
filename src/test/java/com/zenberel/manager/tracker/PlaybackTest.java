/*
 * Tests drive TrackDetailActivity's Playback tab as a user would. Each test starts a fresh process
 * and signs in, opens the detail for "Truck 7(12)", then clears the server's request log so that
 * its waits see only requests caused by its own taps. The time dialog, opened from the footer or
 * the refresh button, picks the range; playback() then waits for the request and checks the drawn
 * polyline against the server's answer to the parameters it received. Other tests step
 * Robolectric's main-looper clock to drive the play animation, and find the speed popup menu among
 * the window manager's view roots.
 */
package com.zenberel.manager.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.WindowManagerGlobal;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.TrackDetail.PlaybackFragment;
import com.zenberel.manager.tracker.TrackDetail.TrackDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import fleetserver.FleetServer;

/** TrackDetailActivity's Playback tab. */
@RunWith(PhoneRunner.class)
public class PlaybackTest {
    /**
     * Returned by Phone.newProcess; its lastRequests map goes from an endpoint name such as
     * "playback.php" to the parameters the app sent there.
     */
    private FleetServer server;
    private TrackDetailActivity detail;

    @Before
    public void setUp() {
        server = Phone.newProcess();
        Phone.signIn();
        // The id extra takes the form "name(number)"; the test below expects device_id 12 to be
        // sent for it.
        detail = TrackDetailTest.open("Truck 7(12)");
        // Sign-in and opening the detail also reach the server, so without this clear a later wait
        // on "playback.php" could be met by a request made before the test's own taps.
        server.lastRequests.clear();
    }

    /**
     * Always the newest dialog, so once the date picker opens this returns the picker and no
     * longer the time dialog. The user-defined test therefore keeps the time dialog in a variable.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void choose(int radioButton) {
        dialog().findViewById(radioButton).performClick();
    }

    /**
     * Idling after the click lets the dismissal and any work the click posts run before the test
     * continues.
     */
    private static void tapDialog(int id) {
        dialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the playback request and the route drawn from the server's answer; returns the map. */
    private GoogleMap playback() {
        // Two waits in order: first for the request to arrive, then for the answer to be drawn,
        // since the answer comes back on another thread.
        Phone.waitFor(() -> server.lastRequests.containsKey("playback.php"));
        PlaybackFragment playback = (PlaybackFragment) TrackDetailTest.shown(detail);
        GoogleMap map = Phone.map(playback);
        Phone.waitFor(() -> !map.getPolylines().isEmpty());
        // The expected route is the server's answer to the exact parameters recorded, so this
        // check holds whatever range was chosen. A route of n positions must give n polyline
        // points, each within 1e-5 degrees.
        JsonArray positions = server.answer("playback.php", server.lastRequests.get("playback.php")).getAsJsonArray("devicedata");
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(positions.size(), route.size());
        for (int i = 0; i < route.size(); i++) {
            assertEquals(positions.get(i).getAsJsonObject().get("latitude").getAsDouble(), route.get(i).latitude, 1e-5);
            assertEquals(positions.get(i).getAsJsonObject().get("longitude").getAsDouble(), route.get(i).longitude, 1e-5);
        }
        return map;
    }

    private static String day(int daysFromToday) {
        // Moves by whole 24-hour steps in milliseconds, with a long factor so the product cannot
        // overflow int; day(-1) is now minus 86,400,000 ms, formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysFromToday * 86_400_000L));
    }

    @Test
    public void todayDrawsTheRouteWithStartAndEndMarkers() {
        Phone.tap(detail, R.id.ll_footer_playback);
        assertEquals(R.id.rb_today, ((RadioGroup) dialog().findViewById(R.id.radio_select_time)).getCheckedRadioButtonId());
        tapDialog(R.id.txt_ok);
        GoogleMap map = playback();
        Map<String, String> sent = server.lastRequests.get("playback.php");
        assertEquals("Today", sent.get("type"));
        assertEquals("7", sent.get("user_id"));
        assertEquals("12", sent.get("device_id"));
        // The "Today" choice sends only the type and ids, with no beginDate.
        assertNull(sent.get("beginDate"));

        List<LatLng> route = map.getPolylines().get(0).getPoints();
        List<Marker> markers = map.getMarkers();
        // Three markers: the vehicle at index 0 with the device name as title, a start marker at
        // index 1 on the first route point, and an end marker at index 2 on the last.
        assertEquals(3, markers.size());
        assertEquals("Truck 7", markers.get(0).getTitle());
        assertEquals(route.get(0).latitude, markers.get(0).getPosition().latitude, 1e-5);
        assertEquals(route.get(0).latitude, markers.get(1).getPosition().latitude, 1e-5);
        assertEquals(route.get(route.size() - 1).latitude, markers.get(2).getPosition().latitude, 1e-5);
    }

    @Test
    public void aUserDefinedRangeIsSentAndPlayMovesTheVehicle() {
        Phone.tap(detail, R.id.ll_footer_playback);
        choose(R.id.rb_userdefine);
        Dialog time = dialog();
        TextView begin = time.findViewById(R.id.txt_begin_time);
        assertTrue(begin.getText().toString().startsWith(day(0) + " "));
        begin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker datePicker = (DatePicker) Phone.find(picker.getWindow().getDecorView(), DatePicker.class::isInstance);
        String[] yesterday = day(-1).split("-");
        // DatePicker months start at zero, so a split month of "03" is passed as 2.
        datePicker.updateDate(Integer.parseInt(yesterday[0]), Integer.parseInt(yesterday[1]) - 1, Integer.parseInt(yesterday[2]));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(begin.getText().toString().startsWith(day(-1) + " "));
        time.findViewById(R.id.txt_ok).performClick();

        GoogleMap map = playback();
        Map<String, String> sent = server.lastRequests.get("playback.php");
        assertEquals("daterange", sent.get("type"));
        assertEquals(day(-1), sent.get("beginDate"));
        assertEquals(day(0), sent.get("endDate"));

        Marker vehicle = map.getMarkers().get(0);
        LatLng start = vehicle.getPosition();
        SeekBar seekBar = detail.findViewById(R.id.skb_play);
        // Frames follow the clock that the test moves, rather than running the route at once.
        ShadowChoreographer.setPaused(true);
        Phone.tap(detail, R.id.img_play);
        // newProcess set speedCar to 5000, and one period of it brings the vehicle to route point
        // 1. Each step therefore takes speedCar ms, and four more periods reach point 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConstantData.speedCar));
        assertFalse(start.equals(vehicle.getPosition()));
        assertEquals(map.getPolylines().get(0).getPoints().get(1).latitude, vehicle.getPosition().latitude, 1e-4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4 * ConstantData.speedCar));
        assertEquals(map.getPolylines().get(0).getPoints().get(5).latitude, vehicle.getPosition().latitude, 1e-4);
        assertTrue(seekBar.getProgress() > 0);
        // A second tap on the same button pauses; two further periods must leave the marker where
        // it stopped.
        Phone.tap(detail, R.id.img_play);
        LatLng paused = vehicle.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ConstantData.speedCar));
        assertEquals(paused, vehicle.getPosition());
    }

    @Test
    public void eachChoiceSendsItsTypeAndTheDialogRestoresIt() {
        Phone.tap(detail, R.id.ll_footer_playback);
        choose(R.id.rb_yesteday);
        tapDialog(R.id.txt_ok);
        Phone.waitFor(() -> server.lastRequests.containsKey("playback.php"));
        assertEquals("Yesterday", server.lastRequests.get("playback.php").get("type"));

        Phone.tap(detail, R.id.img_refresh);
        RadioGroup choice = dialog().findViewById(R.id.radio_select_time);
        assertEquals(R.id.rb_yesteday, choice.getCheckedRadioButtonId());
        // The begin-time field only takes taps under the user-defined choice.
        assertFalse(dialog().findViewById(R.id.txt_begin_time).isClickable());
        choose(R.id.rb_hourago);
        // Cleared before OK so that playback() waits for the new request and not the "Yesterday"
        // one already logged.
        server.lastRequests.clear();
        tapDialog(R.id.txt_ok);
        playback();
        assertEquals("hourago", server.lastRequests.get("playback.php").get("type"));

        Phone.tap(detail, R.id.img_refresh);
        assertEquals(R.id.rb_hourago, ((RadioGroup) dialog().findViewById(R.id.radio_select_time)).getCheckedRadioButtonId());
        server.lastRequests.clear();
        // Cancel still sends a request, using the choice the dialog kept ("hourago").
        tapDialog(R.id.txt_cancel);
        playback();
        assertEquals("hourago", server.lastRequests.get("playback.php").get("type"));
    }

    /** The list of the popup menu that is shown. */
    private static ListView shownMenu() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = (ListView) Phone.find(windows.getRootView(name), ListView.class::isInstance);
            if (list != null && list.isShown()) {
                return list;
            }
        }
        throw new AssertionError("no menu shown");
    }

    @Test
    public void theSpeedMenuSetsTheCarSpeedAndMarksTheChoice() {
        Phone.tap(detail, R.id.ll_footer_playback);
        tapDialog(R.id.txt_ok);
        Phone.tap(detail, R.id.img_speed);
        ListView menu = shownMenu();
        assertEquals(5, menu.getAdapter().getCount());
        MenuItem normal = (MenuItem) menu.getAdapter().getItem(2);
        assertEquals(R.id.normal, normal.getItemId());
        // The current speed (item 2, "normal") is marked by a title that is a SpannableString.
        assertTrue(normal.getTitle() instanceof SpannableString);

        menu.performItemClick(null, 4, menu.getAdapter().getItemId(4));
        shadowOf(Looper.getMainLooper()).idle();
        // Item 4 sets speedCar to 1000; reopening the menu shows that item marked with a
        // ForegroundColorSpan on its first character.
        assertEquals(1000, ConstantData.speedCar);

        Phone.tap(detail, R.id.img_speed);
        menu = shownMenu();
        MenuItem veryFast = (MenuItem) menu.getAdapter().getItem(4);
        assertNotNull(((SpannableString) veryFast.getTitle()).getSpans(0, 1, ForegroundColorSpan.class)[0]);
        menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
        // No idle runs before this check, so choosing item 0 (15000) must set the speed inside the
        // click itself.
        assertEquals(15000, ConstantData.speedCar);
    }
}
