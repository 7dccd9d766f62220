// Stand-in for Google Maps' MarkerOptions (not served).
package com.google.android.gms.maps.model;

/**
 * Keeps only the icon and position in this stub; Google Maps' other marker options are absent.
 */
public final class MarkerOptions {
    private BitmapDescriptor icon;
    private LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    @Override
    public String toString() {
        return "at " + position + (icon != null ? " with icon " + icon : "");
    }
}
