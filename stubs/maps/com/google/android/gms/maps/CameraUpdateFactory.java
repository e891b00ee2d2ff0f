// Stand-in for Google Maps (play-services-maps), which needs Google Play services that this
// machine lacks. Only the members that MapHomeLocationActivity calls, plus read-back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
