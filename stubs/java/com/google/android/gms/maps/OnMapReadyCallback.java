// Stand-in for Google Play services' maps API (a renderer that no machine here has): see README.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
