// Stand-in for Google Maps' BitmapDescriptor (not served): an image resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "0x" + Integer.toHexString(resourceId);
    }
}
