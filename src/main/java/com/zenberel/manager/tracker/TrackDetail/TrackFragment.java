/*
 * Shows one tracked vehicle on a Google Map and lets the user toggle traffic and satellite or
 * terrain views. Once the map is ready, it posts the user id and a device id to a web service. The
 * reply is turned into a MarkerData whose icon id comes from the local device table, and a
 * rotated, status-coloured marker is drawn and centred. getACC must run before drawMap because it
 * fills the shared status field that picks the marker colour. A background geocoder lookup then
 * writes the vehicle's street address into the address bar.
 */
package com.zenberel.manager.tracker.TrackDetail;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.zenberel.manager.tracker.Fragment.Monitor.MarkerData;
import com.zenberel.manager.tracker.HttpConnection.WebRequest;
import com.zenberel.manager.tracker.HttpConnection.WebServiceConstants;
import com.zenberel.manager.tracker.R;
import com.zenberel.manager.tracker.database.GPS_DBAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Track Fragment class
 */
public class TrackFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, WebRequest.WebRequestListener {
    /**
     * Toggle buttons for traffic and map type; onClick swaps their drawables so each icon shows
     * the state that is now active.
     */
    private ImageView
            img_traffic, img_maptype;
    /**
     * Set only in onMapReady, so every method that draws or toggles on the map relies on the map
     * having loaded first.
     */
    private GoogleMap mMap;
    private boolean isTrafficOn = false;
    /**
     * Starts true even though the map begins as a normal map, so the first map-type tap switches
     * to satellite.
     */
    private boolean isStreetModeOn = true;
    /**
     * Each successful reply appends one entry, but only index 0 is read when the marker, icon and
     * info window are drawn.
     */
    ArrayList<MarkerData> markersArray;
    private LinearLayout ll_playback_header, ll_address;
    private TextView txt_address;

    /**
     * Written by getACC through getStatus before drawMap passes it to createMarker, where it
     * chooses the online, offline or neutral icon.
     */
    private String status;

    public TrackFragment() {
        markersArray = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Initialize view elements and request the vehicle details.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_monitor, container, false);
        // The preference holder is a lazily created static shared across screens; callApi reads
        // the user id from it, so it must exist before the map becomes ready.
        if (ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference == null) {
            ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(getActivity());
        }
        img_traffic = (ImageView) view.findViewById(R.id.img_traffic);
        img_maptype = (ImageView) view.findViewById(R.id.img_maptype);
        ll_playback_header = (LinearLayout) view.findViewById(R.id.ll_playback_header);

        ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        txt_address = (TextView) view.findViewById(R.id.txt_address);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady stores it and only then starts the network
        // request, so no request is made before a map exists to draw on.
        mapFragment.getMapAsync(this);

        img_traffic.setOnClickListener(this);
        img_maptype.setOnClickListener(this);
        // The playback header in the shared layout is hidden because this screen shows a single
        // live position.
        ll_playback_header.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_traffic:
                // Each tap flips the flag and sets the map and the icon together, so the three
                // never disagree.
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
                // Toggling goes satellite, then terrain, then satellite again; terrain is also the
                // type drawMap sets when it draws the marker.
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

            default:
                break;
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        callApi();
    }

    /**
     * Create a marker into the map and show its address.
     */
    protected Marker createMarker(double latitude, double longitude, String title, String snippet, int iconId, double angle, String status) {
        // The icon is scaled to a square whose side comes from ConstantData's conversion of dp_38,
        // so every vehicle type appears at the same size.
        int iconRec = getIcon(iconId, status);
        int height = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
        int width = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(iconRec);
        Bitmap b = bitmapdraw.getBitmap();
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
        // Anchoring at the centre (0.5, 0.5) keeps the icon over the exact position and makes the
        // course rotation pivot about its middle.
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .title(title)
                .snippet(snippet)
                .rotation((float) angle)
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

        // The Geocoder may ask a server: it runs off the UI thread, and the address is shown once known.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    // Asks for at most one address for the marker's position; an empty or null
                    // list leaves the address text unchanged.
                    List<Address> addresses = geocoder.getFromLocation(marker.getPosition().latitude, marker.getPosition().longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        String address = addresses.get(0).getAddressLine(0);
                        String city = addresses.get(0).getLocality();
                        String state = addresses.get(0).getAdminArea();
                        String country = addresses.get(0).getCountryName();
                        String postalCode = addresses.get(0).getPostalCode();
                        // Geocoding runs on the worker thread, so the text is handed back through
                        // the view's post to update it on the UI thread.
                        txt_address.post(new Runnable() {
                            @Override
                            public void run() {
                                txt_address.setText(address + " " + city + " " + state + "\n" + country + " " + postalCode);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any geocoder failure, such as no network, is only printed, and the marker
                    // stays on the map without an address.
                    ex.printStackTrace();
                }
            }
        }).start();
        return marker;
    }

    /**
     * Maps a vehicle type and a status text to a drawable: ids 1 to 5 give truck, bike, bus, car
     * and SUV, and any other id gives the mobile icon.
     */
    private int getIcon(int iconId, String status) {

        int iconRec = 0;
        // 0 = offline 1 = online 2 = other
        int isOnline = 2;
        // Online needs an exact match ignoring case, while offline only needs to contain the
        // offline text because getStatus appends the elapsed time, for example the offline text
        // followed by (0d2h5min).
        if (status.equalsIgnoreCase(getResources().getString(R.string.str_Target_online))) {
            isOnline = 1;
        } else if (status.contains(getResources().getString(R.string.str_Target_offline))) {
            isOnline = 0;
        }
        // In each family, online picks the red drawable, offline the gray or grey one, and any
        // other status the plain one.
        if (iconId == 1) {
            if (isOnline == 1) {
                iconRec = R.mipmap.truck_red;
            } else {
                if (isOnline == 0) {
                    iconRec = R.mipmap.truck_gray;

                } else {

                    iconRec = R.mipmap.truck;
                }

            }
        } else if (iconId == 2) {
            if (isOnline == 1) {
                iconRec = R.mipmap.bike_red;
            } else {
                if (isOnline == 0) {
                    iconRec = R.mipmap.bike_gray;

                } else {
                    iconRec = R.mipmap.bike;

                }
            }


        } else if (iconId == 3) {
            if (isOnline == 1) {
                iconRec = R.mipmap.bus_red;

            } else {
                if (isOnline == 0) {

                    iconRec = R.mipmap.bus_gray;

                } else {
                    iconRec = R.mipmap.bus;
                }

            }

        } else if (iconId == 4) {
            if (isOnline == 1) {

                iconRec = R.mipmap.car_top_red;
            } else {
                if (isOnline == 0) {

                    iconRec = R.mipmap.car_top_grey;
                } else {
                    iconRec = R.mipmap.car_top_;

                }
            }

        } else if (iconId == 5) {
            if (isOnline == 1) {

                iconRec = R.mipmap.suv_red;
            } else {
                if (isOnline == 0) {

                    iconRec = R.mipmap.suv_grey;
                } else {
                    iconRec = R.mipmap.suv;
                }

            }
        } else {
            if (isOnline == 1) {

                iconRec = R.mipmap.mobile_red;
            } else {
                if (isOnline == 0) {

                    iconRec = R.mipmap.mobile_gray;


                } else {
                    iconRec = R.mipmap.mobile;

                }
            }
        }
        return iconRec;
    }


    @Override
    public void onRequestCompleted(String result) {

        // A null result is ignored without any message; a status of 0 means the server refused,
        // and its message is shown as a toast.
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 0) {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("result", "" + result);
                    // Latitude, longitude and course arrive as strings inside devicedata and are
                    // parsed to doubles; a missing or non-numeric value ends up in the catch
                    // below.
                    JSONObject jsonObject_sub = jsonObject.getJSONObject("devicedata");
                    // Besides building the snippet, this call sets the status field that drawMap
                    // uses to colour the marker.
                    String sniipet = getACC(jsonObject_sub);
                    String deviceName = getActivity().getIntent().getStringExtra(ConstantData.EXTRAS_ID);
                    // The intent extra has the form name(id); keeping the text before the last "("
                    // turns "Van 7(1234)" into "Van 7" for the marker title.
                    deviceName = deviceName.substring(0, deviceName.lastIndexOf("("));
                    MarkerData markerData = new MarkerData();
                    markerData.setDevice_Name(deviceName);
                    markerData.setLatitude(Double.parseDouble(jsonObject_sub.getString("latitude")));
                    markerData.setLongitude(Double.parseDouble(jsonObject_sub.getString("longitude")));
                    markerData.setSnippet(sniipet);
                    markerData.setAngle(Double.parseDouble(jsonObject_sub.getString("course")));
                    drawMap(markerData);

                }
            } catch (Exception e) {

                // JSON and parse errors end here; the toast is shown only while the fragment is
                // still attached to an activity.
                Log.e("Exception", "" + e.toString());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.str_Request_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestError(String error) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.str_Request_failed), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the POST parameters from the saved user id and the device id, and shows a no-internet
     * toast instead of sending when no connection is available.
     */
    private void callApi() {
        if (WebRequest.isConnectionAvailable(getActivity())) {
            String userId = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_KEY_USER_ID);
            String deviceID = getActivity().getIntent().getStringExtra(ConstantData.EXTRAS_ID);
            // Takes the text between the last "(" and the last ")", so "Van 7(1234)" sends device
            // id "1234".
            deviceID = deviceID.substring(deviceID.lastIndexOf("(") + 1, deviceID.lastIndexOf(")"));
            Bundle params = new Bundle();
            params.putString(ConstantData.PARAM_USER_ID, "" + userId);
            params.putString(ConstantData.PARAM_DEVICE_ID, "" + deviceID);
            // Passes this fragment as listener, so the reply comes back through onRequestCompleted
            // or onRequestError.
            new WebRequest(getActivity(), this, WebServiceConstants.REQUEST_TYPE_POST, "https://vehicle-service.example:8090/managerapp/get_vehicledetail.php", params, true).execute();

        } else {
            Toast.makeText(getActivity(), getString(R.string.str_NoInternetAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    private void drawMap(MarkerData markerData) {
        // The database adapter is a static opened once on first use and shared by later callers,
        // who find it already open.
        if (ConstantData.dbAdapter == null) {
            ConstantData.dbAdapter = new GPS_DBAdapter(getActivity());
            ConstantData.dbAdapter.open();
        }

        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        LatLng vehiclePosition = new LatLng(markerData.getLatitude(), markerData.getLongitude());
        markersArray.add(markerData);
        String deviceID = getActivity().getIntent().getStringExtra(ConstantData.EXTRAS_ID);
        deviceID = deviceID.substring(deviceID.lastIndexOf("(") + 1, deviceID.lastIndexOf(")"));
        // Looks up the locally stored row for this device to get its icon id; with no matching
        // row, the icon id is left as MarkerData holds it.
        String sql = "SELECT * from devicelist where device_id=?";
        Cursor cursor = ConstantData.dbAdapter.execQuery(sql, new String[]{deviceID});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Each matching row overwrites the icon id, so with duplicate rows the last
                    // one read wins.
                    markersArray.get(0).setIconId(cursor.getInt(cursor.getColumnIndex("icon_id")));
                }
            }
            cursor.close();
        }


        // Draws from the first stored entry, using the status that getACC computed from the same
        // reply.
        createMarker(markersArray.get(0).getLatitude(), markersArray.get(0).getLongitude(), markersArray.get(0).getDevice_Name(), markersArray.get(0).getSnippet(), markersArray.get(0).getIconId(), markersArray.get(0).getAngle(), status);
        // Info windows for markers on this map use the custom white-text layout instead of the
        // default bubble.
        mMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
        // Enable / Disable zooming controls
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setTrafficEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        // Enabling my location needs the location permissions; without them it is skipped
        try {
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException ex) {
        }

        // Centres on the vehicle at zoom level 14, animating from the current camera.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehiclePosition, 14));
    }


    /**
     * Builds the multi-line marker snippet with time, optional ACC state, status and total
     * distance in km. If the acc field or a needed value is missing, the empty snippet is
     * returned, but status has already been set.
     */
    public String getACC(JSONObject jsonObject_sub) {
        String sniipet = "";
        status = getStatus(jsonObject_sub);
        try {
            // The acc value is itself JSON text stored as a string, so it is parsed a second time
            // to reach the ignition flag.
            String acc = jsonObject_sub.getString("acc");
            JSONObject objectACC = new JSONObject(acc);
            // 1 = ON 0 = OFF 2 = no ignition info
            int isOn = 2;
            if (objectACC.has("ignition")) {
                if (objectACC.getBoolean("ignition")) {
                    isOn = 1;
                } else {
                    isOn = 0;
                }
            } else {
                isOn = 2;
            }
            // Without an ignition key the ACC line is left out; otherwise it reads ON or OFF from
            // the boolean.
            if (isOn == 2) {
                sniipet = "Time:" + jsonObject_sub.getString("time") + "\nStatus:" + status + "\nDistance:" + jsonObject_sub.getString("totalDistance") + "km";
            } else {
                String accON_OFF = "";
                if (isOn == 0) {
                    accON_OFF = "OFF";
                } else {
                    accON_OFF = "ON";
                }

                sniipet = "Time:" + jsonObject_sub.getString("time") + "\nACC:" + accON_OFF + "\nStatus:" + status + "\nDistance:" + jsonObject_sub.getString("totalDistance") + "km";

            }
        } catch (Exception e) {

        }
        return sniipet;
    }

    /**
     * Decides online or offline from the age of the reported time in yyyy-MM-dd HH:mm form, read
     * in the device's default time zone. An unparsable time is logged and returns an empty status.
     */
    public String getStatus(JSONObject jsonObject_sub) {
        String status = "";

        try {
            SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            Date date1 = mFormatter.parse(jsonObject_sub.getString("time"));
            Date date2 = new Date(System.currentTimeMillis());
            long mills = date2.getTime() - date1.getTime();
            // The threshold is 300000 ms; a report exactly 5 minutes old already counts as
            // offline.
            final long MAX_DURATION = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
            String time = "";
            if (mills >= MAX_DURATION) {
                // The age is shown as days, hours and minutes; for example 7,500,000 ms gives 125
                // minutes, 2 hours and 0 days, so the text is 0d2h5min.
                long minutes = (mills / 1000) / 60;
                long hour = (minutes / 60);
                long day = (hour / 24);
                time = day + "d" + (hour % 24) + "h" + (minutes % 60) + "min";
                status = getResources().getString(R.string.str_Target_offline) + "(" + time + ")";
            } else {
                status = getResources().getString(R.string.str_Target_online);
            }
        } catch (Exception e) {
            Log.e("getStatus error", e.toString());
        }
        return status;
    }

    // Marker Adapter
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView = getActivity().getLayoutInflater().inflate(
                    R.layout.markerlayout, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, myContentsView);
            // Passing an empty status resets the marker icon to whatever variant getIcon picks for
            // that status whenever its window opens.
            int getIcon = getIcon(markersArray.get(0).getIconId(), "");
            int height = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
            int width = ConstantData.pxToDp(getActivity(), ConstantData.dp_38);
            BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(getIcon);
            Bitmap b = bitmapdraw.getBitmap();
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker));
            return myContentsView;
        }

        /**
         * Google Maps calls this only when getInfoWindow returns null, which never happens here,
         * so this method has no effect.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public void onInfoWindowClick(Marker marker) {
        }

        private void render(Marker marker, View view) {
            try {

                TextView titleUi = ((TextView) view.findViewById(R.id.title_));
                TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
                String snippet = marker.getSnippet();

                snippetUi.setText(snippet);
                String title = marker.getTitle();

                titleUi.setText(title);
                titleUi.setTextColor(getResources().getColor(R.color.color_white));
                snippetUi.setTextColor(getResources().getColor(R.color.color_white));
                // Registers the adapter's click handler, which does nothing, each time a window is
                // rendered.
                mMap.setOnInfoWindowClickListener(this);

            } catch (Exception ex) {
                // Do nothing
            }
        }
    }


}
