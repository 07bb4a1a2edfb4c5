/*
 * Tests TrackDetailActivity's Track and Info tabs after a fresh sign-in, which supplies the rows
 * these screens read. open() starts the activity with the same "id" extra the list screens send,
 * and shown() returns whichever sub-tab fragment is current; PlaybackTest uses both. The Track tab
 * is current on opening, as the casts below rely on. Besides the screens, the tests call the
 * fragments' getACC and getStatus directly to check how the ACC and status texts are worked out.
 */
package com.zenberel.manager.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zenberel.manager.tracker.TrackDetail.InfoFragment;
import com.zenberel.manager.tracker.TrackDetail.TrackDetailActivity;
import com.zenberel.manager.tracker.TrackDetail.TrackFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** TrackDetailActivity's Track and Info tabs. */
@RunWith(PhoneRunner.class)
public class TrackDetailTest {
    @Before
    public void setUp() {
        Phone.newProcess();
        Phone.signIn();
    }

    /** Opens the detail as the Monitor info window and the Targets rows do. */
    static TrackDetailActivity open(String id) {
        return (TrackDetailActivity) Phone.start(new Intent(RuntimeEnvironment.getApplication(), TrackDetailActivity.class).putExtra("id", id));
    }

    static Fragment shown(TrackDetailActivity detail) {
        // The sub-tabs replace each other in fm_container_sub, so this returns whichever tab was
        // chosen last.
        return detail.getSupportFragmentManager().findFragmentById(R.id.fm_container_sub);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void trackShowsTheVehicleWithItsFullNameAndSnippet() {
        TrackDetailActivity detail = open("Truck 7(12)");
        GoogleMap map = Phone.map(shown(detail));
        Phone.waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals("Truck 7", marker.getTitle());
        // The snippet is built as Time, ACC, Status and Distance lines, with the distance in
        // kilometres and two decimals.
        assertTrue(marker.getSnippet(), marker.getSnippet().matches(
                "Time:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nACC:ON\nStatus:Online\nDistance:\\d+\\.\\d\\dkm"));
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        // The camera centres on the only marker at zoom 14.
        assertEquals(14, map.getCameraPosition().zoom, 0);

        Phone.tap(detail, R.id.img_traffic);
        assertTrue(map.isTrafficEnabled());
        // One tap on each button turns traffic on and switches to the satellite map.
        Phone.tap(detail, R.id.img_maptype);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        Phone.tap(detail, R.id.ll_header_back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void infoShowsTheStoredRow() {
        TrackDetailActivity detail = open("Bus 21(18)");
        Phone.tap(detail, R.id.ll_footer_info);
        assertTrue(shown(detail) instanceof InfoFragment);
        assertEquals("Bus 21", text(detail, R.id.txt_info_name));
        assertEquals("359881030000018", text(detail, R.id.txt_info_uniqueId));
        assertEquals("9990000018", text(detail, R.id.txt_info_sim_number));
        assertEquals("GJ18Z0021", text(detail, R.id.txt_info_numberplate));
        assertEquals("Offline(1d3h20min)", text(detail, R.id.txt_info_status));
        assertTrue(text(detail, R.id.txt_info_last_update).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("gt06", text(detail, R.id.txt_info_model));
        assertEquals("22.3072,73.1812", text(detail, R.id.txt_info_coordinate));
        assertEquals("OFF", text(detail, R.id.txt_info_ACC));
        // The icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.bus, shadowOf(((ImageView) detail.findViewById(R.id.img_info_icon)).getBackground()).getCreatedFromResId());
    }

    @Test
    public void accTextForIgnitionOnOffAndAbsent() throws Exception {
        TrackDetailActivity detail = open("Car 5(20)");
        // A fresh InfoFragment, never attached, is enough, since getACC only reads the JSON text
        // it is given.
        InfoFragment info = new InfoFragment();
        assertEquals("ON", info.getACC("{\"ignition\":true}"));
        assertEquals("OFF", info.getACC("{\"ignition\":false}"));
        assertEquals("", info.getACC("{\"door\":false}"));
        // The text "null", like JSON without an "ignition" key, yields an empty string.
        assertEquals("", info.getACC("null"));

        TrackFragment track = (TrackFragment) shown(detail);
        // The same report is reused: each put replaces "acc", while time and distance stay the
        // same.
        JSONObject report = new JSONObject().put("time", "2026-01-01 10:00:00").put("totalDistance", "1.50");
        assertTrue(track.getACC(report.put("acc", "{\"ignition\":true}")).contains("\nACC:ON\n"));
        assertTrue(track.getACC(report.put("acc", "{\"ignition\":false}")).contains("\nACC:OFF\n"));
        String absent = track.getACC(report.put("acc", "{\"door\":false}"));
        // With no ignition value, TrackFragment leaves out the whole ACC line, and the snippet
        // still ends with the distance.
        assertFalse(absent.contains("ACC"));
        assertTrue(absent.endsWith("\nDistance:1.50km"));
    }

    @Test
    public void statusReadsTheReportTimeOnA24HourClock() throws Exception {
        TrackFragment track = (TrackFragment) shown(open("Car 5(20)"));
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, -1);
        // Only the hour is set, so minutes and seconds stay the current ones and the gap to now is
        // close to whole hours. At 15:40, the report reads yesterday 12:40, hours is 27, and the
        // expected text is "Offline(1d3h0min)".
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long hours = (System.currentTimeMillis() - noon.getTimeInMillis()) / 3_600_000;
        // The HH pattern writes the hour on a 24-hour clock, so the report must be read back as
        // midday and not as midnight.
        JSONObject report = new JSONObject().put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(noon.getTime()));
        assertEquals("Offline(" + hours / 24 + "d" + hours % 24 + "h0min)", track.getStatus(report));
    }
}
