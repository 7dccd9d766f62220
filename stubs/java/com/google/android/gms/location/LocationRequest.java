// Stand-in for Play services' LocationRequest (not served): the fused provider stand-in always
// asks the GPS provider, so the priority is accepted and not kept.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
