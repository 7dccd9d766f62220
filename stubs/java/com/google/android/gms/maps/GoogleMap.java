// Stand-in for Google Maps' GoogleMap (a renderer, not served): keeps the map's state and shows it
// as text in the MapFragment's view.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final Context context;
    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraUpdate camera;
    private boolean myLocation;

    GoogleMap(Context context, TextView view) {
        this.context = context;
        this.view = view;
        render();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION");
        myLocation = enabled;
        render();
    }

    public void setMapType(int type) {
        mapType = type;
        render();
    }

    /**
     * Returns nothing in this stub, whereas Google Maps returns a Marker for the added options.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        render();
    }

    /**
     * Takes the update at once, with no animation, unlike Google Maps, which moves the camera
     * gradually.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
        render();
    }

    private void render() {
        StringBuilder text = new StringBuilder(mapType == MAP_TYPE_SATELLITE ? "satellite map" : "normal map");
        if (camera != null) text.append("\ncamera ").append(camera);
        for (MarkerOptions marker : markers) text.append("\nmarker ").append(marker);
        if (myLocation) text.append("\nmy location shown");
        view.setText(text);
    }
}
