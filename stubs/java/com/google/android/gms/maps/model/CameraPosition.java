// Stand-in for Google Maps (a renderer backed by Google Play services, which this host lacks): where
// the camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * Only target and zoom are kept here; the Google Maps class also carries tilt and bearing.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
