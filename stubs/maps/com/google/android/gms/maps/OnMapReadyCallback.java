// Stand-in for Google Maps (play-services-maps), which needs Google Play services that this
// machine lacks. Only the members that MapHomeLocationActivity calls, plus read-back.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
