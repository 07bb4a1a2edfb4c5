/*
 * Snaps a fixed sequence of coordinates onto roads and draws the result on a map. onCreate fills
 * the path, builds the Roads API context from string resources, asks for the map, and starts a
 * background task. The task pages the path through the Roads API with interpolation and sends the
 * points to onPostExecute. onPostExecute then draws a blue polyline and moves the camera to fit
 * it.
 */
package com.zenberel.manager.tracker.Demo;

import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.GeoApiContext;
import com.google.maps.RoadsApi;
import com.google.maps.model.SnappedPoint;
import com.zenberel.manager.tracker.R;

import java.util.ArrayList;
import java.util.List;

public class DemoActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady. onPostExecute draws on it, so the map must be ready by the time the
     * snap task finishes.
     */
    private GoogleMap mMap;
    private GeoApiContext mContext;
    /**
     * Points sent for snapping. onCreate points this at loaction_path, so both names refer to the
     * same list.
     */
    List<com.google.maps.model.LatLng> mCapturedLocations;
    List<SnappedPoint> mSnappedPoints;
    /**
     * Largest number of points sent in one Roads request.
     */
    private static final int PAGE_SIZE_LIMIT = 100;
    /**
     * Number of points from the end of one page that are resent at the start of the next, so the
     * service has context for where the new page begins.
     */
    private static final int PAGINATION_OVERLAP = 5;

    private ArrayList<Location> arrayList_Location = new ArrayList<>();
    private List<com.google.maps.model.LatLng> loaction_path = new ArrayList<com.google.maps.model.LatLng>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        // The path must be filled before the task starts, because snapToRoads reads
        // mCapturedLocations from the background thread.
        getarray();
        mCapturedLocations = loaction_path;
        mContext = new GeoApiContext.Builder()
                .apiKey(getString(R.string.roads_api_key))
                .baseUrlOverride(getString(R.string.roads_api_base_url))
                .build();


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The anonymous AsyncTask is a single field instance, so it can be executed only once per
        // activity instance.
        mTaskSnapToRoads.execute();
    }

    /**
     * Called when the map is ready to be used; keeps a reference to it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    /**
     * Walks the path in overlapping pages and joins the snapped results into one list. For 250
     * points the pages are [0,100), [95,195) and [190,250). The 17 points built here fit in the
     * single page [0,17).
     */
    private List<SnappedPoint> snapToRoads(GeoApiContext context) throws Exception {
        List<SnappedPoint> snappedPoints = new ArrayList<>();

        int offset = 0;
        while (offset < mCapturedLocations.size()) {
            // Calculate which points to include in this request. We can't exceed the APIs
            // maximum and we want to ensure some overlap so the API can infer a good location for
            // the first few points in each request.
            if (offset > 0) {
                offset -= PAGINATION_OVERLAP;   // Rewind to include some previous points.
            }
            int lowerBound = offset;
            int upperBound = Math.min(offset + PAGE_SIZE_LIMIT, mCapturedLocations.size());

            // Grab the data we need for this page.
            com.google.maps.model.LatLng[] page = mCapturedLocations
                    .subList(lowerBound, upperBound)
                    .toArray(new com.google.maps.model.LatLng[upperBound - lowerBound]);

            // Perform the request. Because we have interpolate=true, we will get extra data points
            // between our originally requested path. To ensure we can concatenate these points, we
            // only start adding once we've hit the first new point (i.e. skip the overlap).
            SnappedPoint[] points = RoadsApi.snapToRoads(context, true, page).await();
            boolean passedOverlap = false;
            for (SnappedPoint point : points) {
                // The first page keeps everything. On later pages, points are skipped until the
                // first one whose originalIndex is at least the overlap. After that passedOverlap
                // stays true, so the interpolated points that follow are kept too.
                if (offset == 0 || point.originalIndex >= PAGINATION_OVERLAP) {
                    passedOverlap = true;
                }
                if (passedOverlap) {
                    snappedPoints.add(point);
                }
            }

            // Advances to the end of this page. The next pass rewinds by the overlap before
            // slicing again.
            offset = upperBound;
        }

        return snappedPoints;
    }

    AsyncTask<Void, Void, List<SnappedPoint>> mTaskSnapToRoads = new AsyncTask<Void, Void, List<SnappedPoint>>() {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<SnappedPoint> doInBackground(Void... params) {
            List<SnappedPoint> snappedPoints = null;
            try {
                snappedPoints = snapToRoads(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return snappedPoints;
        }

        @Override
        protected void onPostExecute(List<SnappedPoint> snappedPoints) {
            mSnappedPoints = snappedPoints;
            // The request failed; nothing to draw.
            if (mSnappedPoints == null) {
                return;
            }

            // Converts each snapped point into a map LatLng and grows the bounds to include it, so
            // the camera can frame the whole line.
            LatLng[] mapPoints = new LatLng[mSnappedPoints.size()];
            int i = 0;
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (SnappedPoint point : mSnappedPoints) {
                mapPoints[i] = new LatLng(point.location.lat, point.location.lng);
                bounds.include(mapPoints[i]);
                i += 1;
            }
            mMap.addPolyline(new PolylineOptions().add(mapPoints).color(Color.BLUE));

            // Zero padding fits the bounds to the map's edges exactly.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), 0);
            mMap.animateCamera(cameraUpdate);
        }
    };


    /**
     * Appends 17 coordinate pairs, in order, to both lists. Only loaction_path is used for
     * snapping, through mCapturedLocations.
     */
    private void getarray() {
        arrayList_Location = new ArrayList<>();
        Location temp = new Location("gps");

        temp.setLatitude(23.0347774);
        temp.setLongitude(72.6055418);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.0347774, 72.6055418));

        temp.setLatitude(23.035633333333333);
        temp.setLongitude(72.60540333333333);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.035633333333333, 72.60540333333333));

        temp.setLatitude(23.035356666666665);
        temp.setLongitude(72.60524333333333);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.035356666666665, 72.60524333333333));

        temp.setLatitude(23.035143333333334);
        temp.setLongitude(72.605115);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.035143333333334, 72.605115));

        temp.setLatitude(23.035045);
        temp.setLongitude(72.60500666666667);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.035045, 72.60500666666667));

        temp.setLatitude(23.034290000000002);
        temp.setLongitude(72.605495);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.034290000000002, 72.605495));

        temp.setLatitude(23.03431666666667);
        temp.setLongitude(72.60564333333333);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.03431666666667, 72.60564333333333));

        temp.setLatitude(23.03431666666667);
        temp.setLongitude(72.60579166666666);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.03431666666667, 72.60579166666666));

        temp.setLatitude(23.034351666666666);
        temp.setLongitude(72.605935);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.034351666666666, 72.605935));

        temp.setLatitude(23.034245000000002);
        temp.setLongitude(72.60602666666666);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.034245000000002, 72.60602666666666));

        temp.setLatitude(23.034105);
        temp.setLongitude(72.606045);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.034105, 72.606045));

        temp.setLatitude(23.034158333333334);
        temp.setLongitude(72.60646166666668);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.034158333333334, 72.60646166666668));

        temp.setLatitude(23.034158333333334);
        temp.setLongitude(72.60630166666667);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.034158333333334, 72.60630166666667));

        temp.setLatitude(23.034171666666666);
        temp.setLongitude(72.605335);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.034171666666666, 72.605335));

        temp.setLatitude(23.03429833333333);
        temp.setLongitude(72.60539833333334);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.03429833333333, 72.60539833333334));

        temp.setLatitude(23.03437166666667);
        temp.setLongitude(72.60526499999999);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.03437166666667, 72.60526499999999));


        // The final point of the sample path. After this line both lists hold 17 entries.
        temp.setLatitude(23.034993333333333);
        temp.setLongitude(72.60521666666666);
        arrayList_Location.add(temp);
        loaction_path.add(new com.google.maps.model.LatLng(23.034993333333333, 72.60521666666666));
    }
}
