/*
 * Starts DemoActivity in a new process, gets its map through the map fragment's callback and waits
 * until a polyline appears. It then checks the first polyline's colour, its point count and three
 * of its points. It also checks that no two neighbouring points are equal and that the camera sits
 * at the centre of the points' bounding box.
 */
package com.zenberel.manager.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenberel.manager.tracker.Demo.DemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The Demo screen snaps its recorded route through the Roads API client. */
@RunWith(PhoneRunner.class)
public class DemoActivityTest {
    @Test
    public void drawsTheSnappedRouteWithTheCameraFittedToIt() {
        Phone.newProcess();
        DemoActivity demo = (DemoActivity) Phone.start(new Intent(RuntimeEnvironment.getApplication(), DemoActivity.class));
        // A one-element array lets the callback lambda store the map, because captured locals must
        // be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) demo.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> map[0] = ready);
        // Polls until the activity has drawn its route.
        Phone.waitFor(() -> !map[0].getPolylines().isEmpty());

        PolylineOptions line = map[0].getPolylines().get(0);
        assertEquals(Color.BLUE, line.getColor());
        List<LatLng> points = line.getPoints();
        assertEquals(17, points.size());
        // The client sends the path with eight decimals.
        assertNear(new LatLng(23.0347774, 72.6055418), points.get(0));
        assertNear(new LatLng(23.035633333333333, 72.60540333333333), points.get(1));
        assertNear(new LatLng(23.034993333333333, 72.60521666666666), points.get(16));
        // LatLng compares by value, so this fails if any point directly repeats the one before it.
        for (int i = 1; i < points.size(); i++) {
            assertNotEquals(points.get(i - 1), points.get(i));
        }
        // Starting each bound at the far end of its range means the first point sets all four
        // bounds.
        double south = 90, north = -90, west = 180, east = -180;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        // The camera target is the middle of the box, so bounds of 10 and 12 would give 11; the
        // tolerance is 1e-9 degrees.
        assertEquals((south + north) / 2, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals((west + east) / 2, map[0].getCameraPosition().target.longitude, 1e-9);
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // A tolerance of 1e-8 is one step in the eighth decimal place.
        assertEquals(expected.latitude, actual.latitude, 1e-8);
        assertEquals(expected.longitude, actual.longitude, 1e-8);
    }
}
