// Stand-in for Google Maps (play-services-maps), which needs Google Play services that this
// machine lacks. Only the members that MapHomeLocationActivity calls, plus read-back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where the camera is to move. */
public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
