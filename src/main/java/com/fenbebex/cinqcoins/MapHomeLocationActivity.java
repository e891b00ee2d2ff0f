package com.fenbebex.cinqcoins;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows a map centred on fixed coordinates.
 */
public class MapHomeLocationActivity extends AppCompatActivity implements OnMapReadyCallback{

    private GoogleMap gmap;
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_home_location);
        mapView = (MapView)findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);


    }
    @Override
    public void onMapReady(GoogleMap googleMap) {

        gmap = googleMap;
        // No zoom is given to moveCamera, so the camera starts at this minimum of 12. The user
        // cannot zoom out further.
        gmap.setMinZoomPreference(12);


        LatLng ny = new LatLng(40.7143528, -74.0059731);
        gmap.moveCamera(CameraUpdateFactory.newLatLng(ny));

    }
}
