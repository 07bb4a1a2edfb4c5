/*
 * Shows the user's vehicles as markers on a Google map and keeps them current. callApi posts the
 * stored user id to the list service, and onRequestCompleted replaces the rows of the local
 * devicelist table and the in-memory markersArray with the response. The markers are drawn by
 * whichever of the response and onMapReady comes last. After every successful response a Handler
 * runnable polls again 30 seconds later, and onPause cancels it. Marker titles carry "name(id)",
 * which the info-window adapter parses to find the device, swap icons, show a reverse-geocoded
 * address and open the detail screen.
 */
package com.zenberel.manager.tracker.Fragment.Monitor;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.Data.GPSTracker;
import com.zenberel.manager.tracker.HttpConnection.WebRequest;
import com.zenberel.manager.tracker.HttpConnection.WebServiceConstants;
import com.zenberel.manager.tracker.MainActivity;
import com.zenberel.manager.tracker.R;
import com.zenberel.manager.tracker.TrackDetail.TrackDetailActivity;
import com.zenberel.manager.tracker.database.GPS_DBAdapter;
import com.zenberel.manager.tracker.database.GPS_DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the map as a child SupportMapFragment and is its own map-ready, click and web-request
 * listener, so all callbacks arrive here and share the fields below.
 */
public class MonitorFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, WebRequest.WebRequestListener {

    private LinearLayout ll_address;
    /**
     * Null until onMapReady; drawMap and the toggle buttons call it directly, so they depend on
     * the map being ready.
     */
    private GoogleMap mMap;
    private ImageView img_traffic, img_maptype;
    /**
     * Mirrors whether the traffic layer is shown and picks the button image on the next tap.
     */
    private boolean isTrafficOn = false;
    /**
     * True while terrain is shown; it starts true because onMapReady selects terrain, and each tap
     * on img_maptype flips between terrain and satellite.
     */
    private boolean isStreetModeOn = true;
    private MainActivity mActivity;
    /**
     * Vehicles from the latest successful response, in server order; replaced as a whole by
     * onRequestCompleted and read by drawMap and by the info window to look up a device's icon id
     * and status.
     */
    private ArrayList<MarkerData> markersArray = new ArrayList<>();
    /**
     * The poll currently waiting on handler, kept so it can be cancelled before a new one is
     * posted and in onPause.
     */
    private Runnable runnable;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Scratch value: getACC stores the status of the entry being parsed here, and the parsing loop
     * reads it for that same entry's row and marker.
     */
    private String status;
    /**
     * Set once the fragment has paused and never cleared, so every onStart after the first pause
     * reloads the list.
     */
    private boolean onPause = false;
    private GPSTracker gps;
    private LinearLayout ll_playback_header;
    private LinearLayout ll_header_refresh;
    private TextView txt_address;
    /**
     * drawMap moves the camera only while this is false; onCreate, onStart and the refresh button
     * set it false, and the timed poll sets it true.
     */
    private boolean isRefresh = false;
    /**
     * Position of the first vehicle in the last drawing, or null when the list was empty; it is
     * the camera target.
     */
    private LatLng StartingPoint;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes MainActivity the only host this fragment accepts; any other activity
        // throws ClassCastException here.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the view and the map exist; the response is kept in
        // markersArray and drawn by onMapReady if the map arrives later.
        callApi(true);
        isRefresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monitor, container, false);
        // Sets the shared static preference instance that callApi reads the user id from.
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(getActivity());

        img_traffic = (ImageView) view.findViewById(R.id.img_traffic);
        img_maptype = (ImageView) view.findViewById(R.id.img_maptype);
        ll_playback_header = (LinearLayout) view.findViewById(R.id.ll_playback_header);
        // Looked up in the host activity's layout, not this fragment's view, so the refresh
        // control belongs to the activity and this fragment takes over its click listener.
        ll_header_refresh = (LinearLayout) getActivity().findViewById(R.id.ll_header_refresh);
        ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        txt_address = (TextView) view.findViewById(R.id.txt_address);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then mMap stays null.
        mapFragment.getMapAsync(this);

        img_traffic.setOnClickListener(this);
        img_maptype.setOnClickListener(this);
        // The playback header is part of this layout but hidden on this screen.
        ll_playback_header.setVisibility(View.GONE);
        ll_header_refresh.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_traffic:

                // Each tap flips the layer and swaps the button image to match the new state.
                if (!isTrafficOn) {
                    isTrafficOn = true;
                    mMap.setTrafficEnabled(true);
                    img_traffic.setImageDrawable(getResources().getDrawable(R.drawable.trafficon));
                } else {
                    isTrafficOn = false;
                    mMap.setTrafficEnabled(false);
                    img_traffic.setImageDrawable(getResources().getDrawable(R.drawable.trafficoff));
                }
                break;
            case R.id.img_maptype:

                // A tap on terrain goes to satellite and a tap on satellite returns to terrain;
                // the image shows the mode now on screen.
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

            case R.id.ll_header_refresh:
                // A manual refresh shows progress and clears isRefresh so that drawMap may
                // recentre the camera on the first vehicle.
                callApi(true);
                isRefresh = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Terrain matches the initial value of isStreetModeOn.
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        // The vehicle list may have arrived before the map was ready.
        if (markersArray.size() > 0) {
            drawMap();
        }
    }

    /**
     * Marker whose info window was opened last; it wears the status-less icon until another marker
     * is opened and gives it its status icon back. Reset before each fetch, since drawMap clears
     * every marker anyway.
     */
    Marker previousMarker = null;

    /**
     * Starts the list request for the stored user; the WebRequest reports back through
     * onRequestCompleted or onRequestError. isShowProgress is true for user-driven loads and false
     * for the timed poll.
     */
    private void callApi(boolean isShowProgress) {

        if (previousMarker != null) {
            previousMarker.remove();
        }
        previousMarker = null;

        try {
            // Skipped while detached, so a poll firing after the fragment left its activity sends
            // nothing and schedules nothing further.
            if (getActivity() != null) {
                if (WebRequest.isConnectionAvailable(mActivity)) {
                    String userId = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_KEY_USER_ID);

                    Bundle params = new Bundle();
                    // Concatenating with an empty string turns a missing id into the text "null"
                    // instead of a null parameter.
                    params.putString(ConstantData.PARAM_USER_ID, "" + userId);

                    new WebRequest(getActivity(), this, WebServiceConstants.REQUEST_TYPE_POST, "https://vehicle-api.example:8090/managerapp/get_vehiclelist.php", params, isShowProgress).execute();
                } else {
                    // Without a connection no request is made, so no further poll is scheduled
                    // either.
                    Toast.makeText(getActivity(), getString(R.string.str_NoInternetAvailable), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Log.e("API", "" + e.toString());
        }
    }


    @Override
    public void onRequestCompleted(String result) {
        try {
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 0) {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } else {

                    Log.e("result", "" + result);

                    if (previousMarker != null) {
                        previousMarker.remove();
                    }
                    previousMarker = null;

                    Toast.makeText(getActivity(), "Wait Map is Reloading!", Toast.LENGTH_SHORT).show();
                    // The database adapter is a static shared through ConstantData; it is created
                    // and opened here the first time it is needed.
                    if (ConstantData.dbAdapter == null) {
                        ConstantData.dbAdapter = new GPS_DBAdapter(getActivity());
                        ConstantData.dbAdapter.open();
                    }

                    // All stored devices are deleted before the insert loop, so the table holds
                    // only the latest response.
                    if (isTableExists(GPS_DatabaseHelper.TABLE_NAME_DEVICE_LIST)) {
                        String sql = "delete from devicelist";
                        ConstantData.dbAdapter.execSQL(sql);
                    }

                    // A fresh list, so map and info windows never mix old and new entries; if
                    // parsing throws midway, the list and the table keep only the entries read so
                    // far.
                    markersArray = new ArrayList<MarkerData>();

                    JSONArray jsonObject_sub_array = jsonObject.getJSONArray("devicelist");

                    for (int i = 0; i < jsonObject_sub_array.length(); i++) {
                        JSONObject jsonObject_sub = jsonObject_sub_array.getJSONObject(i);
                        // Must run before the row is built: getACC also sets the status field used
                        // for this entry below.
                        String snippet = getACC(jsonObject_sub);

                        ContentValues contentValuesaccountData = new ContentValues();
                        contentValuesaccountData.put("device_id", jsonObject_sub.getString("device_id"));
                        contentValuesaccountData.put("devicename", jsonObject_sub.getString("devicename"));
                        contentValuesaccountData.put("numberplate", "" + jsonObject_sub.getString("numberplate"));

                        // org.json returns the text "null" for a JSON null, so null values are
                        // detected by string comparison; a missing icon is stored as 0.
                        if (jsonObject_sub.getString("icon_id").equalsIgnoreCase("null")) {
                            contentValuesaccountData.put("icon_id", 0);
                        } else {
                            contentValuesaccountData.put("icon_id", jsonObject_sub.getString("icon_id"));
                        }

                        contentValuesaccountData.put("uniqueId", jsonObject_sub.getString("uniqueId"));
                        contentValuesaccountData.put("phoneNumber", jsonObject_sub.getString("phoneNumber"));
                        contentValuesaccountData.put("latitude", jsonObject_sub.getString("latitude"));
                        contentValuesaccountData.put("longitude", jsonObject_sub.getString("longitude"));
                        contentValuesaccountData.put("time", jsonObject_sub.getString("time"));
                        contentValuesaccountData.put("acc", jsonObject_sub.getString("acc"));
                        contentValuesaccountData.put("address", jsonObject_sub.getString("address"));
                        contentValuesaccountData.put("course", jsonObject_sub.getString("course"));
                        contentValuesaccountData.put("protocol", jsonObject_sub.getString("protocol"));
                        contentValuesaccountData.put("status", status);
                        contentValuesaccountData.put("snippet", snippet);
                        contentValuesaccountData.put("group_id", jsonObject_sub.getString("group_id"));
                        // The group name comes from the local group_data table and is empty when
                        // no row matches.
                        contentValuesaccountData.put("group_name", getGroupName(jsonObject_sub.getString("group_id")));
                        ConstantData.dbAdapter.insertTableData(GPS_DatabaseHelper.TABLE_NAME_DEVICE_LIST, contentValuesaccountData);

                        MarkerData markerData = new MarkerData();
                        // A null coordinate leaves the MarkerData default in place.
                        if (!jsonObject_sub.getString("latitude").equalsIgnoreCase("null")) {
                            markerData.setLatitude(Double.parseDouble(jsonObject_sub.getString("latitude")));
                        }
                        if (!jsonObject_sub.getString("longitude").equalsIgnoreCase("null")) {
                            markerData.setLongitude(Double.parseDouble(jsonObject_sub.getString("longitude")));
                        }
                        markerData.setSnippet(snippet);
                        if (jsonObject_sub.getString("icon_id").equalsIgnoreCase("null")) {
                            // Without an icon id the marker stores a drawable resource id instead,
                            // and getIcon later chooses by that value.
                            markerData.setIconId(R.drawable.cartop1);
                        } else {
                            markerData.setIconId(Integer.parseInt(jsonObject_sub.getString("icon_id")));
                        }
                        if (!jsonObject_sub.getString("course").equalsIgnoreCase("null")) {
                            // The course becomes the marker's rotation in createMarker.
                            markerData.setAngle(Double.parseDouble(jsonObject_sub.getString("course")));
                        }
                        markerData.setDevice_Name(jsonObject_sub.getString("devicename"));
                        markerData.setDevice_Id(jsonObject_sub.getString("device_id"));
                        markerData.setTime(jsonObject_sub.getString("time"));

                        markerData.setNumberplate(jsonObject_sub.getString("numberplate"));
                        markerData.setUniqueId(jsonObject_sub.getString("uniqueId"));
                        markerData.setPhoneNumber(jsonObject_sub.getString("phoneNumber"));
                        markerData.setGroup_name(getGroupName(jsonObject_sub.getString("group_id")));
                        markerData.setGroup_id(jsonObject_sub.getString("group_id"));
                        markerData.setStatus(status);

                        markersArray.add(markerData);
                    }

                    Log.e("markersArray", "" + markersArray.size());

                    // If the map is not ready yet, onMapReady draws this list.
                    if (mMap != null) {
                        drawMap();
                    }
                    // Poll the vehicle list again after 30 seconds; a refresh replaces the poll still waiting
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    runnable = new Runnable() {
                        public void run() {
                            try {
                                // Polls hide the progress indicator, and isRefresh set to true
                                // keeps the camera where the user left it.
                                callApi(false);
                                isRefresh = true;
                            } catch (Exception e) {
                                Log.e("onRequestCompleted", "" + e.toString());
                            }
                        }
                    };
                    handler.postDelayed(runnable, 30000);

                }
            }
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }

    }

    /**
     * Redraws every vehicle from markersArray and sets up the map controls; mMap must be non-null.
     * Also called from onRequestPermissionsResult after location access is granted.
     */
    public void drawMap() {

        // Each drawing replaces the markers of the one before.
        mMap.clear();
        // Example: a first vehicle at 12.5, 77.6 gives the camera target 12.5, 77.6; an empty list
        // gives null and the camera stays put.
        StartingPoint = markersArray.isEmpty() ? null : new LatLng(markersArray.get(0).getLatitude(), markersArray.get(0).getLongitude());

        for (int i = 0; i < markersArray.size(); i++) {
            createMarker(markersArray.get(i).getLatitude(), markersArray.get(i).getLongitude(), markersArray.get(i).getDevice_Name(),
                    markersArray.get(i).getSnippet(), markersArray.get(i).getDevice_Id(),
                    markersArray.get(i).getAngle(), markersArray.get(i).getIconId(), markersArray.get(i).getStatus());
            // A new adapter, with its own inflated view, is set for each marker and the last one
            // stays; with no markers none is set here.
            mMap.setInfoWindowAdapter(new MyInfoWindowAdapter());

        }


        mMap.getUiSettings().setZoomControlsEnabled(true);

        // Every drawing switches the traffic layer off; isTrafficOn and its button image are not
        // changed here.
        mMap.setTrafficEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);


        try {
            // Runtime location permission applies above API 22; older versions enable the
            // my-location layer directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasPermissions(permission.ACCESS_FINE_LOCATION)) {
                    // Requests the permission; a grant leads back to drawMap through
                    // onRequestPermissionsResult.
                    locationPermission();
                } else {
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                mMap.setMyLocationEnabled(true);
            }
        } catch (SecurityException e) {
            Log.e("SecurityException", "" + e.toString());
        }

        if (!isRefresh && StartingPoint != null) {
            // Zoom level 7 around the first vehicle.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(StartingPoint, 7));
        }
    }


    /**
     * The icon chosen by getIcon is scaled to a square bitmap, centred on the position and rotated
     * by the course. The title is "name(id)", for example "Van(1024)", which the info window later
     * splits to find the device, so device names must not contain parentheses.
     */
    protected Marker createMarker(double latitude, double longitude, String title, String snippet, String markerID, double angle, int iconId, String status) {
        int iconRec = getIcon(iconId, status);
        int height = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
        int width = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(iconRec);
        Bitmap smallMarker = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), width, height, false);

        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .title(title + "(" + markerID + ")")
                .snippet(snippet)
                .rotation((float) angle)
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

        return marker;
    }

    /**
     * Maps an icon id and status to a mipmap: ids 1 to 5 select truck, bike, bus, car and SUV, any
     * other id the mobile set; online gives the red variant, offline the gray one, anything else
     * the plain one. Example: id 2 with the online string returns bike_red; id 9 with an empty
     * status returns mobile.
     */
    private int getIcon(int iconId, String status) {
        int iconRec = 0;
        int isOnline = 0;
        if (status.equalsIgnoreCase(getResources().getString(R.string.str_Target_online))) {
            isOnline = 1;
        } else if (status.contains(getResources().getString(R.string.str_Target_offline))) {
            isOnline = 0;
        } else {
            // Empty or any other status; the info window passes an empty status to get the plain
            // icon for the selected marker.
            isOnline = 2;
        }
        if (iconId == 1) {
            if (isOnline == 1) {
                iconRec = R.mipmap.truck_red;
            } else if (isOnline == 0) {
                iconRec = R.mipmap.truck_gray;
            } else {
                iconRec = R.mipmap.truck;
            }
        } else if (iconId == 2) {
            if (isOnline == 1) {
                iconRec = R.mipmap.bike_red;
            } else if (isOnline == 0) {
                iconRec = R.mipmap.bike_gray;
            } else {
                iconRec = R.mipmap.bike;
            }
        } else if (iconId == 3) {
            if (isOnline == 1) {
                iconRec = R.mipmap.bus_red;
            } else if (isOnline == 0) {
                iconRec = R.mipmap.bus_gray;
            } else {
                iconRec = R.mipmap.bus;
            }
        } else if (iconId == 4) {
            if (isOnline == 1) {
                iconRec = R.mipmap.car_top_red;
            } else if (isOnline == 0) {
                iconRec = R.mipmap.car_top_grey;
            } else {
                iconRec = R.mipmap.car_top_;
            }
        } else if (iconId == 5) {
            if (isOnline == 1) {
                iconRec = R.mipmap.suv_red;
            } else if (isOnline == 0) {
                iconRec = R.mipmap.suv_grey;
            } else {
                iconRec = R.mipmap.suv;
            }
        } else {
            if (isOnline == 1) {
                iconRec = R.mipmap.mobile_red;
            } else if (isOnline == 0) {
                iconRec = R.mipmap.mobile_gray;
            } else {
                iconRec = R.mipmap.mobile;
            }
        }
        return iconRec;
    }

    /**
     * Draws a custom info window for each marker and opens the detail screen on a click; one
     * inflated view is reused for every window.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {
        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.markerlayout, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The Maps library calls this only when getInfoWindow returns null, which it does not
            // here.
            return null;
        }

        /**
         * Called when a marker's window opens: it fills the view, swaps icons between the previous
         * and the current marker, and starts the address lookup.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, myContentsView);

            try {

                // Gives the previously opened marker its status icon back, found by the id between
                // the parentheses of its title. If no device matches, icon id 0 and an empty
                // status yield the plain mobile icon; with duplicate ids the last match wins.
                if (previousMarker != null) {
                    String id = previousMarker.getTitle();
                    id = id.substring(id.indexOf("(") + 1, id.indexOf(")"));

                    int icon_id = 0;
                    String status = "";
                    for (int i = 0; i < markersArray.size(); i++) {
                        if (markersArray.get(i).getDevice_Id().equalsIgnoreCase(id)) {
                            icon_id = markersArray.get(i).getIconId();
                            status = markersArray.get(i).getStatus();
                        }
                    }
                    int getIcon = getIcon(icon_id, status);
                    int height = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
                    int width = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
                    BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(getIcon);
                    Bitmap b = bitmapdraw.getBitmap();
                    Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
                    previousMarker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                }

                // The opened marker gets the plain variant for its type, which marks it as
                // selected. Example: title "Van(1024)" gives id "1024"; if that device has icon id
                // 3 the icon becomes bus.
                String id = marker.getTitle();
                id = id.substring(id.indexOf("(") + 1, id.indexOf(")"));

                int icon_id = 0;
                for (int i = 0; i < markersArray.size(); i++) {
                    if (markersArray.get(i).getDevice_Id().equalsIgnoreCase(id)) {
                        icon_id = markersArray.get(i).getIconId();
                    }
                }
                int getIcon = getIcon(icon_id, "");
                int height = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
                int width = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
                BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(getIcon);
                Bitmap b = bitmapdraw.getBitmap();
                Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker));

                // Remembered so the next opened marker can restore this one's icon.
                previousMarker = marker;

            } catch (Exception e) {
                Log.e("Render Exception:", "" + e.toString());
            }

            // The Geocoder may ask a server: it runs off the UI thread, and the address is shown once known.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

                        List<Address> addresses = geocoder.getFromLocation(marker.getPosition().latitude, marker.getPosition().longitude, 1); // at most one result

                        if (addresses != null && addresses.size() > 0) {
                            String address = addresses.get(0).getAddressLine(0);
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea();
                            String country = addresses.get(0).getCountryName();
                            String postalCode = addresses.get(0).getPostalCode();
                            // Views may only be changed on the UI thread, so the update is posted;
                            // txt_address lives in the fragment's layout, not in the info window.
                            txt_address.post(new Runnable() {
                                @Override
                                public void run() {
                                    txt_address.setText("" + address + " " + city + " " + state + "\n" + country + " " + postalCode);
                                }
                            });
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();

            // The same view is returned every time; render has just filled it for this marker.
            return myContentsView;
        }

        /**
         * Passes the whole "name(id)" title, not only the id, as the extra.
         */
        @Override
        public void onInfoWindowClick(Marker marker) {

            Intent intent = new Intent(getActivity(), TrackDetailActivity.class);
            intent.putExtra(ConstantData.EXTRAS_ID, marker.getTitle());
            startActivity(intent);
        }

        /**
         * Shows the name, meaning the title text before the first parenthesis, and the snippet in
         * white. Example: "Van(1024)" is shown as "Van".
         */
        private void render(Marker marker, View view) {
            TextView titleUi = ((TextView) view.findViewById(R.id.title_));
            TextView snippetUi = (TextView) view.findViewById(R.id.snippet);

            String title = marker.getTitle();
            String snippet = marker.getSnippet();

            title = title.substring(0, title.indexOf("("));
            titleUi.setText(title);
            snippetUi.setText(snippet);

            titleUi.setTextColor(getResources().getColor(R.color.color_white));
            snippetUi.setTextColor(getResources().getColor(R.color.color_white));

            // Registers the adapter that rendered last as the map's info-window click listener.
            mMap.setOnInfoWindowClickListener(this);

        }
    }

    /**
     * Only a toast; no poll is scheduled, so automatic updates stop until a manual refresh or
     * onStart.
     */
    @Override
    public void onRequestError(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.str_Request_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests coarse and fine location for whichever is not granted. If a missing permission has
     * no rationale to show, ActivityCompat asks through the activity, so the result reaches the
     * activity's callback; otherwise the fragment's requestPermissions routes the result to
     * onRequestPermissionsResult here.
     */
    private void locationPermission() {
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, permission.ACCESS_COARSE_LOCATION))
            permissionsNeeded.add("corse");
        if (!addPermission(permissionsList, permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("fine");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions(getActivity(), permissionsList.toArray(new String[permissionsList.size()]), ConstantData.REQUEST_CODE_ASK_FINE_CORSE_PERMISSIONS);
            } else {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), ConstantData.REQUEST_CODE_ASK_FINE_CORSE_PERMISSIONS);
            }
        }
    }

    /**
     * Adds the permission to the list when it is not granted; returns false only when it is
     * missing and no rationale should be shown, and true when it is granted or a rationale
     * applies.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every listed permission is granted; with no arguments it returns true.
     */
    public boolean hasPermissions(@NonNull String... permissions) {
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        return true;
    }

    /**
     * Both location permissions start as granted and are overwritten by the results, so one absent
     * from the request counts as granted. The map is redrawn unless both are denied, and drawMap
     * checks fine location again by itself. An interrupted request with empty arrays also leads to
     * a redraw.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case ConstantData.REQUEST_CODE_ASK_FINE_CORSE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        perms.get(permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission_is_Denied", Toast.LENGTH_SHORT).show();
                } else {
                    drawMap();
                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Builds the info-window snippet for one device and first stores its status in the status
     * field. The acc value is itself a JSON string: an ignition key adds an ACC ON or OFF line, an
     * empty status drops the Status line, and devices without an icon id get a Battery line.
     * Example: ignition true and the online status give "Time: t\nACC: ON\nStatus:
     * online\nProtocol: p".
     */
    public String getACC(JSONObject jsonObject_sub) {
        String sniipet = "";
        status = getStatus(jsonObject_sub);
        try {
            String acc = jsonObject_sub.getString("acc");
            // A null acc leaves the snippet empty, without even the time or protocol.
            if (acc != null && !acc.equalsIgnoreCase("null")) {
                JSONObject objectACC = new JSONObject(acc);
                int isOn = 0;
                if (objectACC.has("ignition")) {
                    if (objectACC.getBoolean("ignition")) {
                        isOn = 1;
                    } else {
                        isOn = 0;
                    }
                } else {
                    isOn = 2;
                }
                if (isOn == 2) {
                    if (status.equalsIgnoreCase("")) {
                        sniipet = "Time: " + jsonObject_sub.getString("time") + "\nProtocol: " + jsonObject_sub.getString("protocol");
                    } else {
                        sniipet = "Time: " + jsonObject_sub.getString("time") + "\nStatus: " + status + "\nProtocol: " + jsonObject_sub.getString("protocol");
                    }
                } else {
                    String accON_OFF = "ON";
                    if (isOn == 0) {
                        accON_OFF = "OFF";
                    } else {
                        accON_OFF = "ON";
                    }
                    if (status.equalsIgnoreCase("")) {
                        sniipet = "Time: " + jsonObject_sub.getString("time") + "\nACC: " + accON_OFF + "\nProtocol: " + jsonObject_sub.getString("protocol");
                    } else {
                        sniipet = "Time: " + jsonObject_sub.getString("time") + "\nACC: " + accON_OFF + "\nStatus: " + status + "\nProtocol: " + jsonObject_sub.getString("protocol");
                    }
                }
                if (jsonObject_sub.getString("icon_id").equalsIgnoreCase("null")) {
                    // If battery is missing, the exception is swallowed below and the snippet is
                    // returned as built before this line.
                    sniipet = sniipet + "\nBattery: " + objectACC.getString("battery");
                }
            }
        } catch (Exception e) {
        }
        return sniipet;
    }

    /**
     * Classifies a device by the age of its last report, parsed as device-local time in yyyy-MM-dd
     * HH:mm:ss. An age of five minutes or more gives the offline string plus "(XdYhZmin)"; a
     * younger time, including one in the future, gives the online string; a null or unparsable
     * time gives an empty string.
     */
    public String getStatus(JSONObject jsonObject_sub) {
        String status = "";
        try {
            if (!jsonObject_sub.getString("time").equalsIgnoreCase("null")) {
                SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date date1 = mFormatter.parse(jsonObject_sub.getString("time"));
                Date date2 = new Date(System.currentTimeMillis());

                long mills = date2.getTime() - date1.getTime();
                final long MAX_DURATION = TimeUnit.MILLISECONDS.convert(5L, TimeUnit.MINUTES);
                if (mills >= MAX_DURATION) {
                    // Example: an age of 90,061,000 ms is 1501 minutes, 25 hours and 1 day, shown
                    // as "1d1h1min".
                    long minutes = mills / 1000 / 60;
                    long hours = minutes / 60;
                    long days = hours / 24;
                    String time = "" + days + "d" + (hours % 24) + "h" + (minutes % 60) + "min";
                    status = getResources().getString(R.string.str_Target_offline) + "(" + time + ")";
                } else {
                    status = getResources().getString(R.string.str_Target_online);
                }
            }
        } catch (Exception e) {
            Log.e("getStatus error", e.toString());
        }
        return status;
    }

    public boolean isTableExists(String tableName) {
        // Single quotes are doubled so the name stays one SQL string literal; for example a'b
        // becomes a''b.
        String safeName = tableName == null ? null : tableName.replace("'", "''");
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + safeName + "'";
        // Requires ConstantData.dbAdapter to be open; onRequestCompleted creates it before calling
        // here.
        Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
        if (cursor != null) {
            // Any row in sqlite_master with that name means the table exists; the cursor is closed
            // on both paths.
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Looks up a group's name in the local group_data table, quoting the id the same way as
     * isTableExists; with several matching rows the last one wins, and no match gives an empty
     * string.
     */
    private String getGroupName(String id) {

        String safeId = id == null ? null : id.replace("'", "''");
        String sql = "select * from group_data where group_id='" + safeId + "'";
        String groupName = "";
        Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    groupName = cursor.getString(cursor.getColumnIndex("group_name"));
                }
            }
            cursor.close();
        }
        return groupName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Stops the periodic marker refresh while the fragment is paused
    @Override
    public void onPause() {
        super.onPause();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        onPause = true;

    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start is skipped because onCreate has already requested the list; later
        // starts, after a pause, drop the selected marker, fetch with progress and let the camera
        // recentre.
        if (onPause) {
            try {
                if (previousMarker != null) {
                    previousMarker.remove();
                }
                previousMarker = null;

                callApi(true);
                isRefresh = false;
            } catch (Exception e) {
                Log.e("onStart", "" + e.toString());
            }

        }
    }

}
