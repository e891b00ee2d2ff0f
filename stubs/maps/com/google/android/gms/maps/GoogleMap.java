// Stand-in for Google Maps (play-services-maps), which needs Google Play services that this
// machine lacks. Only the members that MapHomeLocationActivity calls, plus read-back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Keeps the camera and the minimum zoom; the zoom never goes below the minimum. */
public class GoogleMap {
    private float minZoom = 2;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);

    public void setMinZoomPreference(float minZoom) {
        this.minZoom = minZoom;
        camera = new CameraPosition(camera.target, Math.max(camera.zoom, minZoom));
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, Math.max(camera.zoom, minZoom));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
