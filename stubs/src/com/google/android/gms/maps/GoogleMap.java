// Stand-in for Google Maps: no tiles; records markers and camera and lists them as text on the fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private float minZoom = 2f;
    TextView view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        camera = new CameraPosition(camera.target, Math.max(camera.zoom, minZoom));
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, Math.max(minZoom, Float.isNaN(update.zoom) ? camera.zoom : update.zoom));
        show();
    }

    /** Stand-in extra: the markers added so far, for tests. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Unlike Google Maps, no map is drawn: the camera and markers are written as text into the
     * fragment's TextView, and nothing happens before onCreateView sets it.
     */
    void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Map: ").append(camera.target).append(", zoom ").append(camera.zoom);
        for (Marker marker : markers) {
            text.append("\n● ").append(marker.getTitle()).append(" ").append(marker.getPosition());
            if (marker.getSnippet() != null) {
                text.append("\n").append(marker.getSnippet());
            }
        }
        view.setText(text);
    }
}
