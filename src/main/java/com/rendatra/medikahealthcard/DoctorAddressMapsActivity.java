package com.rendatra.medikahealthcard;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows a single location passed in as a "lat,long" string, with a marker titled by the banner.
 */
public class DoctorAddressMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    double lat,lng;
    String MapLatLong,Banner,latText,lngText;
    String latLong[] ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_address_maps);

        MapLatLong = getIntent().getStringExtra("maplatlong");
        Banner = getIntent().getStringExtra("dbanner");

        // Expects exactly "lat,long", e.g. "28.6,77.2" gives 28.6 and 77.2; a missing extra, a
        // missing comma or a non-numeric part throws here and the activity fails to start.
        latLong = MapLatLong.split(",");

        latText = latLong[0];
        lngText = latLong[1];

        lat = Double.parseDouble(latLong[0]);
        lng = Double.parseDouble(latLong[1]);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        Toast.makeText(DoctorAddressMapsActivity.this,"Touch the balloon and get the best way to reach.",Toast.LENGTH_LONG).show();
    }

    /**
     * Manipulates the map once available: adds a marker titled with the banner at the
     * given location, zooms in on it and enables the my-location layer when a location
     * permission has been granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker at the given location and move the camera
        LatLng location = new LatLng(lat,lng);
        // Zoom level 19 is close street level.
        CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(location,19);

        // The camera is moved and animated several times to the same point and zoom; the net
        // result is centred on the marker at zoom 19.
        mMap.animateCamera(yourLocation);
        mMap.addMarker(new MarkerOptions().position(location).title(Banner));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location,19));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(19));
        // The my-location layer needs either location permission; without one it is simply left
        // off, as this screen does not request it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            mMap.setMyLocationEnabled(true);
        }
    }
}
