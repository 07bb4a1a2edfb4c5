// Stand-in for Google Play services' maps API (a renderer that no machine here has): see README.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the app sets on a map and shows it plainly: a line naming the map type and traffic,
 * the open info window, a row (icon and title) for each marker and one for each line. A tap on a
 * marker row opens its info window; a tap on the info window reaches OnInfoWindowClickListener.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final LinearLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private int mapType = 1;
    private boolean trafficEnabled;
    private CameraPosition cameraPosition;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xffe8f0d8);
        render();
    }

    View getView() {
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        render();
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        render();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /** The stand-in has no own location to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /** Moves at once: the stand-in draws no animation. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
        markers.add(marker);
        render();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        render();
    }

    /** Removes every marker and line, and the open info window. */
    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindow = null;
        render();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The stand-in's own accessor: the markers not removed, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /** The stand-in's own accessor: the lines, in the order they were added. */
    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    private void showInfoWindow(final Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            window = text(marker.getTitle() + "\n" + marker.getSnippet());
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindow = window;
        render();
    }

    private void render() {
        view.removeAllViews();
        view.addView(text(new String[]{"None", "Normal", "Satellite", "Terrain"}[mapType] + " map, traffic " + (trafficEnabled ? "on" : "off")));
        if (infoWindow != null) {
            if (infoWindow.getParent() != null) {
                ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
            }
            view.addView(infoWindow);
        }
        for (final Marker marker : getMarkers()) {
            LinearLayout row = new LinearLayout(view.getContext());
            ImageView icon = new ImageView(view.getContext());
            icon.setImageBitmap(marker.getIconBitmap());
            row.addView(icon);
            row.addView(text(marker.getTitle() != null ? marker.getTitle() : marker.getPosition().latitude + ", " + marker.getPosition().longitude));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoWindow(marker);
                }
            });
            view.addView(row);
        }
        for (PolylineOptions line : polylines) {
            view.addView(text("Line of " + line.getPoints().size() + " points"));
        }
    }

    private TextView text(String text) {
        TextView textView = new TextView(view.getContext());
        textView.setText(text);
        textView.setTextColor(0xff212121);
        textView.setPadding(16, 8, 16, 8);
        return textView;
    }
}
