// Stand-in for Google Maps (a renderer backed by Google Play services, which this host lacks): the
// callback that receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
