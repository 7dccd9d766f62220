/*
 * Reports whether the system's active network exists and is connected, using ConnectivityManager.
 */
package com.dorrerex.carleton.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper {

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A missing active network gives null and counts as offline, as does a network that exists
        // but is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
