// Stand-in for Google Maps' GoogleMap: keeps the markers and the camera and writes them as text
// into the fragment's view instead of rendering a map.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final TextView view;
    private final StringBuilder markers = new StringBuilder();
    private LatLng target;
    private float zoom = 2;
    private boolean myLocationEnabled;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        show();
    }

    public void addMarker(MarkerOptions options) {
        markers.append("Marker: ").append(options.getTitle()).append(" at ").append(options.getPosition()).append('\n');
        show();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    private void show() {
        view.setText(markers + "Camera: " + target + " zoom " + zoom + (myLocationEnabled ? "\nMy location on" : ""));
    }
}
