/*
 * Shows a map whose MapView follows this activity's lifecycle. Once the map is ready, it limits
 * zooming out and centers the camera on fixed coordinates.
 */
package com.fenbebex.cinqcoins;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class MapHomeLocationActivity extends AppCompatActivity implements OnMapReadyCallback{

    private GoogleMap gmap;
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_home_location);
        mapView = (MapView)findViewById(R.id.mapView);
        // MapView needs the saved state in its own onCreate before getMapAsync asks for the map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);


    }

    // The map view follows this screen's lifecycle.
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {

        gmap = googleMap;
        // A minimum zoom of 12 stops the user from zooming out past city level.
        gmap.setMinZoomPreference(12);


        // The camera moves to these fixed coordinates and ignores any restaurant id.
        LatLng ny = new LatLng(40.7143528, -74.0059731);
        gmap.moveCamera(CameraUpdateFactory.newLatLng(ny));

    }
}
