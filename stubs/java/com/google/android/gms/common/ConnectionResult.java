// Stand-in for Play services' ConnectionResult (not served).
package com.google.android.gms.common;

public final class ConnectionResult {
}
