/*
 * setUp gives each test a new process, a signed-in MainActivity, its Monitor fragment from the
 * fragment container, and the fragment's map. The tests compare the stored devicelist rows with
 * the markers, and tap texts in the fragment's view to open info windows and the detail screen.
 * They advance the main looper's clock to see polling start and stop, and call getStatus and
 * getACC directly with reports built by report and minutesAgo. Marker icons are compared pixel by
 * pixel, which needs the native graphics mode.
 */
package com.zenberel.manager.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Fragment.Monitor.MonitorFragment;
import com.zenberel.manager.tracker.TrackDetail.TrackDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fleetserver.FleetServer;

/** Monitor, MainActivity's first tab. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitorTest {
    private FleetServer server;
    private MainActivity main;
    private MonitorFragment monitor;
    private GoogleMap map;

    @Before
    public void setUp() {
        server = Phone.newProcess();
        main = Phone.signIn();
        monitor = (MonitorFragment) main.getSupportFragmentManager().findFragmentById(R.id.fm_container);
        map = Phone.map(monitor);
    }

    @Test
    public void vehiclesAreStoredAndMarkedAndTheInfoWindowOpensTheDetail() {
        // Device 12 is the vehicle that the first marker is expected to show.
        Cursor row = ConstantData.dbAdapter.execQuery("select status, snippet, group_name, course from devicelist where device_id = ?", new String[]{"12"});
        assertTrue(row.moveToFirst());
        assertEquals("Online", row.getString(0));
        // In the snippet, the ACC line sits between the time and status lines.
        assertTrue(row.getString(1).contains("\nACC: ON\n"));
        assertEquals("City", row.getString(2));
        Marker truck = map.getMarkers().get(0);
        assertEquals("Truck 7(12)", truck.getTitle());
        assertEquals(row.getString(1), truck.getSnippet());
        // The stored course is text, and the marker's rotation is its float value.
        assertEquals(Float.parseFloat(row.getString(3)), truck.getRotation(), 0.001);
        String snippet = row.getString(1);
        row.close();
        assertEquals(truck.getPosition(), map.getCameraPosition().target);
        // The camera starts centred on the first marker at zoom 7.
        assertEquals(7, map.getCameraPosition().zoom, 0);

        // Tapping the marker's title text opens its info window, which shows the device name and
        // the stored snippet.
        Phone.tapText(monitor.getView(), "Truck 7(12)");
        List<String> shown = Phone.texts(monitor.getView());
        assertTrue(shown.contains("Truck 7"));
        assertTrue(shown.contains(snippet));
        // Tapping the name in the info window starts the detail screen with the name(id) extra.
        Phone.tapText(monitor.getView(), "Truck 7");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Truck 7(12)", detail.getStringExtra("id"));
    }

    @Test
    public void togglesRefreshAndPollingWhileShown() throws Exception {
        Phone.tap(main, R.id.img_traffic);
        // Each tap on the traffic button flips traffic on or off; the map-type button goes to
        // satellite, then to terrain.
        assertTrue(map.isTrafficEnabled());
        Phone.tap(main, R.id.img_traffic);
        assertFalse(map.isTrafficEnabled());
        Phone.tap(main, R.id.img_maptype);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        Phone.tap(main, R.id.img_maptype);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());

        // Each answer shows one toast. A refresh redraws the markers in place of the old ones and
        // replaces the poll that was waiting: one poll 30 s later.
        Marker first = map.getMarkers().get(0);
        // Resetting the toast count makes the counts below refer to this refresh only.
        ShadowToast.reset();
        Phone.tap(main, R.id.ll_header_refresh);
        Phone.waitFor(() -> ShadowToast.shownToastCount() >= 1);
        assertEquals(6, map.getMarkers().size());
        // A different object at index 0 shows that the markers were made anew rather than reused.
        assertNotSame(first, map.getMarkers().get(0));
        // Advancing the looper clock by 30 s makes the waiting poll run once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Phone.waitFor(() -> ShadowToast.shownToastCount() >= 2);
        // The pause and one more idle give any extra poll time to show a toast. Exactly two toasts
        // means the refresh did not leave a second poll queued.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());

        Phone.tap(main, R.id.ll_footer_targets);
        Phone.waitFor(() -> true);
        server.lastRequests.clear();
        // 60 s covers two poll periods, yet no vehicle-list request may be sent while the targets
        // tab is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(500);
        assertFalse(server.lastRequests.containsKey("get_vehiclelist.php"));
    }

    @Test
    public void aListThatCameBeforeTheMapIsDrawnWhenTheMapIsReady() {
        // Clearing the map and calling onMapReady again makes the fragment redraw the list it
        // already holds, as happens when the answer comes before the map.
        map.clear();
        monitor.onMapReady(map);
        assertEquals(6, map.getMarkers().size());
    }

    @Test
    public void anEmptyListClearsTheMapWithoutFailing() {
        // An empty devicelist array leaves no markers and throws nothing.
        monitor.onRequestCompleted("{\"status\":1,\"devicelist\":[]}");
        assertTrue(map.getMarkers().isEmpty());
        // A location permission granted afterwards must not bring markers back.
        monitor.onRequestPermissionsResult(2222, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map.getMarkers().isEmpty());
    }

    /**
     * Scales the expected icon to the marker's bitmap size without filtering, so pixels are copied
     * rather than blended and sameAs can compare them exactly.
     */
    private boolean shows(Marker marker, int icon) {
        Bitmap shown = marker.getIconBitmap();
        Bitmap expected = ((BitmapDrawable) main.getResources().getDrawable(icon)).getBitmap();
        return Bitmap.createScaledBitmap(expected, shown.getWidth(), shown.getHeight(), false).sameAs(shown);
    }

    @Test
    public void iconsFollowTypeAndStateAndTheSelectedMarkerShowsItsType() {
        // The expected icon for each marker in list order; the red, gray and grey forms differ by
        // vehicle state.
        int[] icons = {R.mipmap.truck_red, R.mipmap.bike_red, R.mipmap.bus_gray, R.mipmap.car_top_red, R.mipmap.suv_grey, R.mipmap.mobile_red};
        List<Marker> markers = map.getMarkers();
        for (int i = 0; i < icons.length; i++) {
            assertTrue(markers.get(i).getTitle(), shows(markers.get(i), icons[i]));
        }
        // Selecting a marker swaps its icon for the plain type icon. Selecting another marker puts
        // the first one back to its state icon.
        Phone.tapText(monitor.getView(), "Bus 21(18)");
        assertTrue(shows(markers.get(2), R.mipmap.bus));
        Phone.tapText(monitor.getView(), "SUV 9(23)");
        assertTrue(shows(markers.get(4), R.mipmap.suv));
        assertTrue(shows(markers.get(2), R.mipmap.bus_gray));
    }

    private static String minutesAgo(long minutes) {
        // The extra 30 s puts the time mid-minute: minutesAgo(5) is 5 min 30 s ago, so counting
        // whole minutes still gives 5 if the test runs a little late. The date uses the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60_000 - 30_000));
    }

    private static JSONObject report(String time, Object acc, Object iconId) throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("time", time);
        // A null acc leaves the key out, since JSONObject removes a key that is put with null,
        // while JSONObject.NULL stores an explicit JSON null.
        fields.put("acc", acc);
        fields.put("icon_id", iconId);
        fields.put("protocol", "gt06");
        return new JSONObject(fields);
    }

    @Test
    public void statusComesFromTheReportTime() throws Exception {
        // One minute old counts as Online and five minutes as Offline. 24*60 + 3*60 + 20 = 1640
        // minutes shows as 1d3h20min, and the text "null" as a time gives an empty status.
        assertEquals("Online", monitor.getStatus(report(minutesAgo(1), null, 1)));
        assertEquals("Offline(0d0h5min)", monitor.getStatus(report(minutesAgo(5), null, 1)));
        assertEquals("Offline(1d3h20min)", monitor.getStatus(report(minutesAgo(24 * 60 + 3 * 60 + 20), null, 1)));
        assertEquals("", monitor.getStatus(report("null", null, 1)));
    }

    @Test
    public void snippetShowsAccAndTheMobileBattery() throws Exception {
        String time = minutesAgo(1);
        // The ACC line appears only when acc holds ignition: true gives ON, false gives OFF, and
        // other keys such as door give no line.
        assertEquals("Time: " + time + "\nACC: ON\nStatus: Online\nProtocol: gt06",
                monitor.getACC(report(time, "{\"ignition\":true}", 1)));
        assertEquals("Time: " + time + "\nACC: OFF\nStatus: Online\nProtocol: gt06",
                monitor.getACC(report(time, "{\"ignition\":false}", 1)));
        assertEquals("Time: " + time + "\nStatus: Online\nProtocol: gt06",
                monitor.getACC(report(time, "{\"door\":false}", 1)));
        // A JSON null icon_id adds the battery line taken from acc.
        assertEquals("Time: " + time + "\nStatus: Online\nProtocol: gt06\nBattery: 78%",
                monitor.getACC(report(time, "{\"battery\":\"78%\"}", JSONObject.NULL)));
        // A JSON null acc gives an empty snippet.
        assertEquals("", monitor.getACC(report(time, JSONObject.NULL, 1)));
    }
}
