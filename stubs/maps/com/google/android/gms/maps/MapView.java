// Stand-in for Google Maps (play-services-maps), which needs Google Play services that this
// machine lacks. Only the members that MapHomeLocationActivity calls, plus read-back.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws a plain placeholder and hands its one map to each callback on the main thread. Keeps the
 * last lifecycle call that the screen forwarded to it.
 */
public class MapView extends TextView {
    private final GoogleMap map = new GoogleMap();
    private String lifecycle = "";

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(200, 230, 201));
        setTextColor(Color.BLACK);
    }

    public void onCreate(Bundle savedInstanceState) {
        lifecycle = "created";
    }

    public void onStart() {
        lifecycle = "started";
    }

    public void onResume() {
        lifecycle = "resumed";
    }

    public void onPause() {
        lifecycle = "paused";
    }

    public void onStop() {
        lifecycle = "stopped";
    }

    public void onDestroy() {
        lifecycle = "destroyed";
    }

    public String getLifecycle() {
        return lifecycle;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onMapReady(map);
                setText("Carte: " + map.getCameraPosition().target.latitude + ", " + map.getCameraPosition().target.longitude);
            }
        });
    }
}
