// Stand-in for Google Maps (a renderer backed by Google Play services, which this host lacks): the
// map keeps its camera, which moves by code or by a drag on SupportMapFragment's view, and tells the
// idle listener when a move ends. Nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnCameraIdleListener onCameraIdleListener;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        // The idle listener runs here before moveCamera returns, whereas Google Maps reports the
        // idle camera later, from the main loop.
        cameraIdle();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /**
     * A finger moved (dx, dy) pixels: the ground under it follows, so the centre moves the other
     * way by as much ground as those pixels cover at this zoom (Web Mercator, 256 dp a world at zoom 0).
     */
    void drag(float dx, float dy, float density) {
        double world = 256 * Math.pow(2, zoom) * density;
        double sin = Math.sin(Math.toRadians(target.latitude));
        double x = (target.longitude + 180) / 360 * world - dx;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world - dy;
        target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }

    void cameraIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }
}
