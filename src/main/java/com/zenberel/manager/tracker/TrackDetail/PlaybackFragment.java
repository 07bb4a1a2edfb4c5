/*
 * Plays back a device's recorded route on a map held in a child map fragment. onStart reads the
 * device's stored icon, name, snippet and status from the local devicelist table into a template,
 * and once the map is ready callApi posts the chosen playback period to the server.
 * onRequestCompleted turns the returned points into a path and draws start and end markers, a
 * polyline and the vehicle marker, then fits the camera to the route. The play button walks the
 * path one segment at a time: animation() moves the vehicle marker over one segment and posts a
 * runnable that starts the next segment after the same delay, advancing the seek bar. After the
 * last point the counters and the button are reset through nullData.
 */
package com.zenberel.manager.tracker.TrackDetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.Fragment.Monitor.MarkerData;
import com.zenberel.manager.tracker.HttpConnection.WebRequest;
import com.zenberel.manager.tracker.HttpConnection.WebServiceConstants;
import com.zenberel.manager.tracker.R;
import com.zenberel.manager.tracker.database.GPS_DBAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the map-ready callback, the click listener for the map-type and play buttons, and the
 * listener for the playback web request, so all three flows share the fields below.
 */
public class PlaybackFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, WebRequest.WebRequestListener {
    /**
     * Set only in onMapReady; onClick and drawMap call it directly, so they run only after the map
     * has arrived.
     */
    private GoogleMap mMap;
    private ImageView img_traffic, img_maptype, img_play, img_speed;
    private boolean isTrafficOn = false;
    /**
     * Starts true, so the first tap on the map-type button switches to satellite.
     */
    private boolean isStreetModeOn = true;
    /**
     * The play button reads this to decide between pausing a running chain of segments and
     * starting one.
     */
    private boolean isPlay = false;
    /**
     * Route points in server order; animation() reads consecutive pairs, and drawMap puts markers
     * on the first and last. getarray only appends to it and never clears it.
     */
    private List<LatLng> loaction_path = new ArrayList<LatLng>();
    /**
     * Created by createMarker at the first point; animateMarkerNew moves and rotates it along each
     * segment.
     */
    private Marker vehicleMarker;
    private SeekBar skb_play;
    private LinearLayout ll_playback_header, ll_address;
    private LatLng currentLatLng_end = null, currentLatLng_strt = null;
    private ArrayList<Location> arrayList_Location = new ArrayList<Location>();
    private LatLng endLocation;
    private LatLng startingLocation;
    private int animationValue = 1;
    /**
     * One MarkerData per server point, plus the entry drawMap appends; index 0 supplies the
     * vehicle marker.
     */
    ArrayList<MarkerData> markersArray = new ArrayList<MarkerData>();
    /**
     * Start and end of the current segment in loaction_path; they are reset and advanced together,
     * so endIndex is always startIndex + 1.
     */
    private int startIndex = 0; //  initialize counters.
    private int endIndex = 1;
    /**
     * Total playback length in whole seconds, set by getarray and used as the divisor for the seek
     * bar percentage.
     */
    private int skb_max;
    /**
     * Replaced on every step, so pausing and nullData remove only the most recently posted step,
     * which is the one still pending.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Elapsed playback seconds for the seek bar; starts at 1 and is reset to 1 at the end.
     */
    private int countProgress = 1;
    /**
     * Template filled from the local table in onStart; every parsed point copies its name,
     * snippet, icon and status.
     */
    private MarkerData markerData = new MarkerData();
    /**
     * Animator of the segment now running; the play button cancels it on pause.
     */
    private ValueAnimator valueAnimator;
    private TextView txt_address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the monitor layout; below, the traffic button and address row are hidden and the
        // playback header is shown.
        View view = inflater.inflate(
                R.layout.fragment_monitor, container, false);
        // The shared preference holder is created lazily because callApi reads it through the
        // static field.
        if (ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference == null) {
            ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(getActivity());

        }
        img_traffic = (ImageView) view.findViewById(R.id.img_traffic);
        img_maptype = (ImageView) view.findViewById(R.id.img_maptype);
        img_play = (ImageView) view.findViewById(R.id.img_play);
        ll_playback_header = (LinearLayout) view.findViewById(R.id.ll_playback_header);
        skb_play = (SeekBar) view.findViewById(R.id.skb_play);
        // Looked up in the activity's view, not this fragment's, so the icon belongs to the host
        // layout; onStart makes it visible.
        img_speed = (ImageView) getActivity().findViewById(R.id.img_speed);
        ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        txt_address = (TextView) view.findViewById(R.id.txt_address);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously, and onMapReady is where the route request starts.
        mapFragment.getMapAsync(this);
        img_traffic.setOnClickListener(this);
        img_maptype.setOnClickListener(this);
        img_play.setOnClickListener(this);
        img_traffic.setVisibility(View.GONE);
        ll_playback_header.setVisibility(View.VISIBLE);
        ll_address.setVisibility(View.GONE);
        txt_address.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Switches between satellite and terrain, and the icon shows the mode now displayed.
            case R.id.img_maptype:
                if (!isStreetModeOn) {
                    isStreetModeOn = true;
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    img_maptype.setImageDrawable(getResources().getDrawable(R.drawable.mapstreet));
                } else {
                    isStreetModeOn = false;
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    img_maptype.setImageDrawable(getResources().getDrawable(R.drawable.mapsatellite));
                }
                break;
            case R.id.img_play:
                // Pausing cancels the running segment and the pending next step but keeps the
                // indices, which animation() has already advanced. Resuming therefore starts the
                // following segment from its start point, and the unfinished rest of the cancelled
                // segment is skipped.
                if (isPlay) {
                    valueAnimator.cancel();
                    handler.removeCallbacks(runnable);
                    isPlay = false;
                    img_play.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
                } else {
                    isPlay = true;
                    img_play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                    // Starting needs a segment left. When endIndex has reached the path size,
                    // including a path with fewer than two points, the indices go back to the
                    // beginning and the button returns to play without moving, so the next tap
                    // replays from the start.
                    if (endIndex < loaction_path.size()) {
                        animation();
                    } else {
                        startIndex = 0;
                        endIndex = 1;
                        isPlay = false;
                        img_play.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
                    }
                }
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map must be stored before callApi, because the response handler draws onto mMap.
        mMap = googleMap;
        callApi();//Call for Playback
    }

    /*Call Api For getting Date/Locations*/
    private void callApi() {
        // Without a connection only a toast is shown and nothing is drawn.
        if (WebRequest.isConnectionAvailable(getActivity())) {
            String userId = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_KEY_USER_ID);
            String deviceID = getActivity().getIntent().getStringExtra(ConstantData.EXTRAS_ID);
            // The device ID is the text between the last '(' and the last ')' of the intent extra,
            // so "Van (8812)" gives "8812". An extra without both brackets makes substring throw.
            deviceID = deviceID.substring(deviceID.lastIndexOf("(") + 1, deviceID.lastIndexOf(")"));
            Bundle params = new Bundle();
            // Concatenating with "" turns a null value into the text "null" instead of leaving the
            // parameter out.
            params.putString(ConstantData.PARAM_USER_ID, "" + userId);
            params.putString(ConstantData.PARAM_DEVICE_ID, "" + deviceID);
            // Holds the stored id of the chosen period option. If it is 0, meaning nothing is
            // stored, or the user-defined option, the request is a date range with the stored
            // begin and end. Any other option sends only its stored type string.
            if (ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getInt(ConstantData.PREF_PLAYBACK_ID_TIME) != 0) {
                if (ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getInt(ConstantData.PREF_PLAYBACK_ID_TIME) != R.id.rb_userdefine) {
                    String str_type = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_PLAYBACK_STRING_TIME);
                    params.putString(ConstantData.PARAM_PLAYBACK_TYPE, "" + str_type);
                } else {
                    String str_BeginTime = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_PLAYBACK_STRING_TIME_BEGIN);
                    String str_EndTime = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_PLAYBACK_STRING_TIME_END);
                    params.putString(ConstantData.PARAM_PLAYBACK_TYPE, "" + getResources().getString(R.string.str_playback_param_daterange));
                    params.putString(ConstantData.PARAM_PLAYBACK_BEGIN_DATE, "" + str_BeginTime);
                    params.putString(ConstantData.PARAM_PLAYBACK_END_DATE, "" + str_EndTime);
                }
            } else {
                String str_BeginTime = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_PLAYBACK_STRING_TIME_BEGIN);
                String str_EndTime = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_PLAYBACK_STRING_TIME_END);
                params.putString(ConstantData.PARAM_PLAYBACK_TYPE, "" + getResources().getString(R.string.str_playback_param_daterange));
                params.putString(ConstantData.PARAM_PLAYBACK_BEGIN_DATE, "" + str_BeginTime);
                params.putString(ConstantData.PARAM_PLAYBACK_END_DATE, "" + str_EndTime);
            }

            // The response returns to onRequestCompleted or onRequestError, because this fragment
            // is passed as the listener.
            new WebRequest(getActivity(), this, WebServiceConstants.REQUEST_TYPE_POST, "https://api.fleet.example:8090/fleetapp/playback.php",
                    params, true).execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.str_NoInternetAvailable), Toast.LENGTH_SHORT).show();
        }
    }
    /*Api call Response*/

    @Override
    public void onRequestCompleted(String result) {
        // A null result is ignored without any message.
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Status 0 means the server refused, and its message is shown. Any other status is
                // read as success carrying a devicedata array.
                if (jsonObject.getInt("status") == 0) {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("result", "" + result);
                    JSONArray jsonObject_sub_array = jsonObject.getJSONArray("devicedata");
                    // Latitude, longitude and course arrive as strings and are parsed with
                    // Double.parseDouble. A missing key or a bad number throws and lands in the
                    // catch below, as does an empty array once getarray reads index 0.
                    for (int i = 0; i < jsonObject_sub_array.length(); i++) {
                        JSONObject jsonObject_sub = jsonObject_sub_array.getJSONObject(i);
                        MarkerData markerData = new MarkerData();
                        markerData.setLatitude(Double.parseDouble(jsonObject_sub.getString("latitude")));
                        markerData.setLongitude(Double.parseDouble(jsonObject_sub.getString("longitude")));
                        markerData.setIconId(R.drawable.cartop1);
                        markerData.setAngle(Double.parseDouble(jsonObject_sub.getString("course")));
                        markerData.setAddress(jsonObject_sub.getString("address"));
                        // Name, snippet, icon and status come from the template loaded in onStart,
                        // so every point carries the device's stored values rather than per-point
                        // ones.
                        markerData.setDevice_Name(this.markerData.getDevice_Name());
                        markerData.setSnippet(this.markerData.getSnippet());
                        markerData.setIconId(this.markerData.getIconId());
                        markerData.setStatus(this.markerData.getStatus());
                        markersArray.add(markerData);
                    }
                    getarray();
                }
            } catch (Exception e) {
                Log.e("Exception", "" + e.toString());
                // getActivity is checked because the response can arrive after the fragment has
                // been detached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.str_Request_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /*Restructure of Data*/
    private void getarray() {
        // Only arrayList_Location is rebuilt here; loaction_path and markersArray are appended to
        // without being cleared.
        arrayList_Location = new ArrayList<>();
        for (int i = 0; i < markersArray.size(); i++) {
            Location temp = new Location("gps");
            temp.setLatitude(markersArray.get(i).getLatitude());
            temp.setLongitude(markersArray.get(i).getLongitude());
            arrayList_Location.add(temp);
            loaction_path.add(new LatLng(markersArray.get(i).getLatitude(), markersArray.get(i).getLongitude()));
        }
        /*draw line and marker in Map*/
        drawMap(markersArray.get(0));
        // TimeUnit truncates to whole seconds, so 2500 ms gives 2.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ConstantData.speedCar);
        // The size is read after drawMap has appended its argument, so it is the point count plus
        // one. With 10 points and 2 seconds per step, skb_max is 11 * 2 = 22.
        skb_max = markersArray.size();
        skb_max =skb_max * (int) seconds;
    }

    @Override
    public void onRequestError(String errorMessage) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.str_Request_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /*Draw line and marker in Map*/
    public void drawMap(MarkerData markerData) {
        // The database adapter is a shared static field, opened lazily both here and in onStart.
        if (ConstantData.dbAdapter == null) {
            ConstantData.dbAdapter = new GPS_DBAdapter(
                    getActivity());
            ConstantData.dbAdapter.open();
        }
        // Appends the given MarkerData to the end of markersArray; the drawing below uses index 0.
        markersArray.add(markerData);
        //Get Current Different Status icon
        String deviceID = getActivity().getIntent().getStringExtra(ConstantData.EXTRAS_ID);
        deviceID = deviceID.substring(deviceID.lastIndexOf("(") + 1, deviceID.lastIndexOf(")"));
        String sql = "SELECT * from devicelist where device_id=" + DatabaseUtils.sqlEscapeString(deviceID);
        // Each matching row overwrites the first point's icon, so the last row's icon_id wins.
        // With no row, the template's icon stays.
        Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    markersArray.get(0).setIconId(cursor.getInt(cursor.getColumnIndex("icon_id")));
                }
            }
            cursor.close();
        }
        // Only SecurityException is caught, which setMyLocationEnabled throws without location
        // permission. That call comes last in the block, so the marker and the other settings are
        // already applied when it fails.
        try {
            createMarker(markersArray.get(0).getLatitude(), markersArray.get(0).getLongitude(), markersArray.get(0).getDevice_Name(), markersArray.get(0).getSnippet(), markersArray.get(0).getIconId(), markersArray.get(0).getAngle(), markersArray.get(0).getStatus());
            mMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
            mMap.getUiSettings().setZoomControlsEnabled(true);
            // The traffic layer is on during playback, while the traffic toggle stays hidden from
            // onCreateView.
            mMap.setTrafficEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
        }
        /*to show only first and last marker*/
        for (int z = 0; z < loaction_path.size(); z++) {
            LatLng point = loaction_path.get(z);
            if ((z == 0) || (z == (loaction_path.size() - 1))) {
                if (z == 0) {
                    mMap.addMarker(new MarkerOptions()
                            .position(point)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                } else {
                    mMap.addMarker(new MarkerOptions()
                            .position(point)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                }
            }
        }
        /*draw Line in  Map*/
        List<LatLng> decodedPath = PolyUtil.decode(PolyUtil.encode(loaction_path));
        mMap.addPolyline(new PolylineOptions().addAll(decodedPath));
                /*Fit camera to the whole route*/
        zoomRoute(mMap, loaction_path);

    }

    /*Move camera so the whole route is visible*/
    public void zoomRoute(GoogleMap googleMap, List<LatLng> lstLatLngRoute) {

        // Returns early when there is no map or no point, because LatLngBounds.Builder.build
        // throws on an empty builder.
        if (googleMap == null || lstLatLngRoute == null || lstLatLngRoute.isEmpty())
            return;

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng latLngPoint : lstLatLngRoute)
            boundsBuilder.include(latLngPoint);

        // Gap in pixels kept between the route's bounds and the map edge.
        int routePadding = 100;
        LatLngBounds latLngBounds = boundsBuilder.build();

        // moveCamera jumps at once without animating.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, routePadding));
    }

    /*Create different status marker icons*/
    protected Marker createMarker(double latitude, double longitude,
                                  String title, String snippet, int iconId, double angle, String status) {
        // getIcon picks the drawable from the vehicle type and status.
        int iconRec = getIcon(iconId, status);
        // The same value is used for width and height, so the icon is square.
        int height = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
        int width = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
        // The cast requires every resource getIcon returns to be a bitmap drawable.
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(iconRec);
        Bitmap smallMarker = Bitmap
                .createScaledBitmap(
                        bitmapdraw.getBitmap(),
                        width, height, false);
        // The rotation uses the server's course, so the vehicle faces the first point's heading
        // before playback starts.
        vehicleMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .title(title)
                .snippet(snippet)
                .rotation((float) angle)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(smallMarker)));
        return vehicleMarker;
    }

    /*Move marker towards destination and rotate it in that direction*/
    private void animateMarkerNew(final LatLng startPosition, final LatLng destination, final Marker marker) {
        if (marker != null) {
            final LatLng endPosition = new LatLng(destination.latitude, destination.longitude);
            final float startRotation = marker.getRotation();
            final LatLngInterpolatorNew latLngInterpolator = new LatLngInterpolatorNew.LinearFixed();
            // Runs 0 to 1 over ConstantData.speedCar ms, the same delay animation() uses before
            // the next step, so consecutive segments line up end to start.
            valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(ConstantData.speedCar);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        // LinearFixed places the marker on a straight line between the two points.
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        // The camera follows the marker every frame at zoom 18, replacing the
                        // route-wide view set by zoomRoute.
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition
                                (new CameraPosition.Builder()
                                        .target(newPosition)
                                        .zoom(18).build()));
                        // The rotation is the bearing of the whole segment; it is recomputed each
                        // frame but gives the same value throughout.
                        marker.setRotation(getBearing(startPosition, new LatLng(destination.latitude, destination.longitude)));
                    } catch (Exception ex) {
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /*To calculate rotation degree of marker*/
    private float getBearing(LatLng begin, LatLng end) {
        // The four conditions cover every combination of latitude below or not and longitude below
        // or not, so exactly one applies and the -1 start value is always replaced.
        float bearing = -1;
        double differ_lat = Math.abs(begin.latitude - end.latitude);
        double differ_lon = Math.abs(begin.longitude - end.longitude);
        // The result is in degrees clockwise from north. Going north-east, atan(dlon/dlat) gives 0
        // to 90, so (0,0) to (1,1) gives 45.
        if (((begin.latitude < end.latitude) && (begin.longitude < end.longitude))) {
            bearing = (float) Math.toDegrees(Math.atan(differ_lon / differ_lat));
        }
        // Going south or south-east gives 180 minus the angle, so (0,0) to (-1,1) gives 135. Due
        // east, (0,0) to (0,1), divides by zero: atan of infinity is 90, giving 90.
        if (((begin.latitude >= end.latitude) && (begin.longitude < end.longitude))) {
            bearing = (float) (90 - Math.toDegrees(Math.atan(differ_lon / differ_lat)) + 90);
        }
        // Going south-west gives 180 plus the angle, so (0,0) to (-1,-1) gives 225. Equal points
        // also land here, where 0/0 gives NaN.
        if (((begin.latitude >= end.latitude) && (begin.longitude >= end.longitude))) {
            bearing = (float) (Math.toDegrees(Math.atan(differ_lon / differ_lat)) + 180);
        }
        // Going north-west gives 360 minus the angle, so (0,0) to (1,-1) gives 315.
        if (((begin.latitude < end.latitude) && (begin.longitude >= end.longitude))) {
            bearing = (float) (90 - Math.toDegrees(Math.atan(differ_lon / differ_lat)) + 270);
        }
        return bearing;
    }

    /*Animation of markre one location to other*/
    private void animation() {
        // Requires endIndex < loaction_path.size(); both callers check this before calling.
        endLocation = loaction_path.get(endIndex);
        startingLocation = loaction_path.get(startIndex);
        animateMarkerNew(startingLocation, endLocation, vehicleMarker);
        // The indices advance right after the animation starts, so while this segment runs they
        // already name the next one.
        endIndex++;
        startIndex++;
        // A new handler and runnable are made for each step and overwrite the fields.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // If a next segment exists, it starts, and countProgress grows by the step's
                // seconds. The percentage is countProgress * 100 / skb_max in integer division, so
                // 3 and 22 give 13.
                if (endIndex < loaction_path.size()) {

                    animation();
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(ConstantData.speedCar);
                    countProgress = countProgress + (int) seconds;
                    int skb_value = ((countProgress * 100) / skb_max);
                    skb_play.setProgress(skb_value);
                } else {
                    // Past the last segment, the counters reset and the button returns to play;
                    // nullData then sets the seek bar back to 0.
                    startIndex = 0;
                    endIndex = 1;
                    countProgress = 1;
                    isPlay = false;
                    img_play.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
                    nullData();
                }
            }
        };
        // The delay equals the animator's duration, so each step begins as the previous segment
        // ends.
        handler.postDelayed(runnable, ConstantData.speedCar);
    }

    /*Set Marker icons*/
    private int getIcon(int iconId, String status) {
        int onlinestatus;
        int iconRec;
        // Exact online text, ignoring case, gives 1, text containing the offline string gives 0,
        // and anything else gives 2. A null status throws here.
        if (status.equalsIgnoreCase(getResources().getString(R.string.str_Target_online))) {
            onlinestatus = 1;
        } else if (status.contains(getResources().getString(R.string.str_Target_offline))) {
            onlinestatus = 0;
        } else {
            onlinestatus = 2;
        }
        // iconId 1 to 5 selects truck, bike, bus, car or SUV, and any other value selects the
        // mobile icon. Within each type, online gives the red variant, offline the gray one and
        // other statuses the plain one, so iconId 3 offline gives bus_gray.
        if (iconId == 1) {
            if (onlinestatus == 1) {
                iconRec = R.mipmap.truck_red;
            } else if (onlinestatus == 0) {
                iconRec = R.mipmap.truck_gray;
            } else {
                iconRec = R.mipmap.truck;

            }

        } else if (iconId == 2) {
            if (onlinestatus == 1) {
                iconRec = R.mipmap.bike_red;
            } else if (onlinestatus == 0) {
                iconRec = R.mipmap.bike_gray;
            } else {
                iconRec = R.mipmap.bike;

            }

        } else if (iconId == 3) {
            if (onlinestatus == 1) {
                iconRec = R.mipmap.bus_red;
            } else if (onlinestatus == 0) {
                iconRec = R.mipmap.bus_gray;
            } else {
                iconRec = R.mipmap.bus;
            }

        } else if (iconId == 4) {
            if (onlinestatus == 1) {
                iconRec = R.mipmap.car_top_red;
            } else if (onlinestatus == 0) {
                iconRec = R.mipmap.car_top_grey;
            } else {
                iconRec = R.mipmap.car_top_;
            }

        } else if (iconId == 5) {
            if (onlinestatus == 1) {
                iconRec = R.mipmap.suv_red;
            } else if (onlinestatus == 0) {
                iconRec = R.mipmap.suv_grey;
            } else {
                iconRec = R.mipmap.suv;
            }

        } else {
            if (onlinestatus == 1) {
                iconRec = R.mipmap.mobile_red;
            } else if (onlinestatus == 0) {
                iconRec = R.mipmap.mobile_gray;
            } else {
                iconRec = R.mipmap.mobile;
            }

        }
        return iconRec;
    }

    /*On start of fragment*/
    @Override
    public void onStart() {
        super.onStart();
        // The speed icon belongs to the activity layout and is shown while this fragment is
        // started.
        img_speed.setVisibility(View.VISIBLE);
        // Stops any step still pending from an earlier run before the template is reloaded.
        nullData();
        if (ConstantData.dbAdapter == null) {
            ConstantData.dbAdapter = new GPS_DBAdapter(
                    getActivity());
            ConstantData.dbAdapter.open();
        }

        // Same bracket extraction as callApi; an extra without both brackets throws here.
        String deviceID = getActivity().getIntent().getStringExtra(ConstantData.EXTRAS_ID);
        deviceID = deviceID.substring(deviceID.lastIndexOf("(") + 1, deviceID.lastIndexOf(")"));
        String sql = "SELECT * from devicelist where device_id=" + DatabaseUtils.sqlEscapeString(deviceID);
        Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Each row overwrites the template, so the last matching row's values remain. With
                // no row, earlier values stay.
                while (cursor.moveToNext()) {
                    markerData.setIconId(cursor.getInt(cursor.getColumnIndex("icon_id")));
                    markerData.setSnippet(cursor.getString(cursor.getColumnIndex("snippet")));
                    markerData.setDevice_Name(cursor.getString(cursor.getColumnIndex("devicename")));
                    markerData.setStatus(cursor.getString(cursor.getColumnIndex("status")));

                }
            }
            cursor.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending step so the runnable does not fire after the fragment is destroyed.
        nullData();
    }

    /*Reset playback state*/
    private void nullData() {
        // runnable stays null until the first play, so before any playback nothing is reset. Any
        // exception is logged under this tag and swallowed.
        try {
            if (runnable != null) {
                startIndex = 0; //  initialize counters.
                endIndex = 1;
                countProgress = 1;
                isPlay = false;
                img_play.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
                handler.removeCallbacks(runnable);
                skb_play.setProgress(0);
            }
        } catch (Exception e) {
            Log.e("OnDestroy Playback", "" + e.toString());
        }
    }

    /*Show Windows in Maps*/
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {
        /**
         * Inflated once and refilled for every marker whose window opens.
         */
        private final View myContentsView;

        public MyInfoWindowAdapter() {
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.markerlayout, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning a complete view replaces the map's default window frame, so
            // getInfoContents is not consulted.
            render(marker, myContentsView);
            return myContentsView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public void onInfoWindowClick(Marker marker) {
        }

        private void render(Marker marker, View view) {

            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title_));
            // Title and snippet come from the marker itself; the start and end markers were added
            // without either.
            titleUi.setText(title);

            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            snippetUi.setText(snippet);
            titleUi.setTextColor(PlaybackFragment.this.getResources().getColor(R.color.color_white));
            snippetUi.setTextColor(PlaybackFragment.this.getResources().getColor(R.color.color_white));
            // Registers this adapter as the info-window click listener on every render; its click
            // handler does nothing.
            mMap.setOnInfoWindowClickListener(this);

        }
    }

    /**
     * Computes the point a given fraction from 0 to 1 of the way from a to b.
     */
    private interface LatLngInterpolatorNew {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolatorNew {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Latitude is interpolated linearly with no wrapping.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shorter way across the antimeridian
                if (Math.abs(lngDelta) > 180) {

                    // From longitude 170 to -170 the delta is -340, which becomes 20, so halfway
                    // is longitude 180 rather than 0.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

}
