// Stand-in for Google Play services' maps API (a renderer that no machine here has): see README.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    private final String title;
    private final String snippet;
    private LatLng position;
    private float rotation;
    private BitmapDescriptor icon;
    private boolean removed;
    private final Runnable onShownChange;

    /** Made by GoogleMap.addMarker; onShownChange redraws the map when the icon or presence changes. */
    public Marker(MarkerOptions options, Runnable onShownChange) {
        title = options.title;
        snippet = options.snippet;
        position = options.position;
        rotation = options.rotation;
        icon = options.icon;
        this.onShownChange = onShownChange;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onShownChange.run();
    }

    /** The stand-in's own accessor: the image the marker shows. */
    public Bitmap getIconBitmap() {
        return icon.bitmap;
    }

    public void remove() {
        removed = true;
        onShownChange.run();
    }

    public boolean isRemoved() {
        return removed;
    }
}
