// Stand-in for Play services' LocationRequest (not served).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
