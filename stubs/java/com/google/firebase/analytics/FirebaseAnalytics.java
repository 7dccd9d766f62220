// Stand-in for Firebase Analytics (not served): records each screen and event in the log, under
// the tag "FA", as the real one does in its debug mode.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
        Log.i(TAG, "screen: " + screenName + " (" + screenClass + ")");
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event: ").append(name);
        for (String key : params.keySet()) text.append(' ').append(key).append('=').append(params.get(key));
        Log.i(TAG, text.toString());
    }
}
