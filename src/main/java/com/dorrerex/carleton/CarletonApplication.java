/*
 * Starts app-wide services once per process: networking, crash reporting, the saved user profile,
 * Firebase Analytics, push signup, the Realm database, the banner manager and, on Android 8 or
 * later, a notification channel. It keeps the application object, the analytics client and one
 * shared UserProfile in static fields. Other classes reach them through getInstance, getProfile,
 * trackScreen and trackAction. These return null, or throw, if called before onCreate has run.
 */
package com.dorrerex.carleton;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.bugsnag.android.Bugsnag;
import com.dorrerex.carleton.banners.BannerManager;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.notifications.PushNotification;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class CarletonApplication extends MultiDexApplication {

    private static final int ANALYTICS_DISPATCH_TIME = 20;

    /**
     * This stays null until onCreate assigns it, so getInstance returns null before then.
     */
    private static CarletonApplication singleton;
    /**
     * trackScreen and trackAction call methods on this without a null check, so either one throws
     * NullPointerException if used before onCreate.
     */
    private static FirebaseAnalytics analytics;

    public static final String SHARED_PREFS = "carletonSharedPrefs";
    public static final String PUSH_NOTIFICATION_KEY = "initializedUpPushNotifications";
    public static final String CARLETON_NOTIFICATION_CHANNEL = "carleton_notification_channel";

    /**
     * Built from saved preferences in onCreate. Every caller of getProfile shares this one object,
     * so a logout or login through it is seen app-wide.
     */
    private static UserProfile profile;

    public static CarletonApplication getInstance() {
        return singleton;
    }

    public static UserProfile getProfile() {
        return profile;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkInstance.init();
        Bugsnag.init(this);
        profile = new UserProfile(getApplicationContext());
        singleton = this;
        analytics = FirebaseAnalytics.getInstance(this);
        initializePushNotifications();
        // Realm.init must run before setDefaultConfiguration, and both must run before any default
        // Realm is opened.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().build());
        // The return value is discarded. The call only runs getInstance at startup, after Realm is
        // configured.
        BannerManager.getInstance();
        // Notification channels exist only from API 26 (O). Creating a channel with an id that
        // already exists does not make a duplicate, so repeating this on every launch is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CARLETON_NOTIFICATION_CHANNEL, "University", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void trackScreen(Activity activity, String screen) {
        // Passing null as the class override lets Firebase record the activity's own class name
        // next to the given screen name.
        analytics.setCurrentScreen(activity, screen, null);
    }

    /**
     * Every event is logged under the name "event" with the same category and action. For example,
     * trackAction(AnalyticsConstant.ACTION_LOGOUT) logs {category: ui_action, action:
     * button_press, label: Logout}.
     */
    public static void trackAction(String label) {
        Bundle bundle = new Bundle();
        bundle.putString("category", AnalyticsConstant.CATEGORY_UI_ACTION);
        bundle.putString("action", AnalyticsConstant.ACTION_BUTTON_PRESS);
        bundle.putString("label", label);
        analytics.logEvent("event", bundle);
    }

    /**
     * The flag defaults to false, so a fresh install signs up. This method never writes the flag,
     * so signup repeats on each start until something stores true under PUSH_NOTIFICATION_KEY.
     */
    private void initializePushNotifications() {
        SharedPreferences pref = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        boolean initializedUpPushNotifications = pref.getBoolean(PUSH_NOTIFICATION_KEY, false);

        if (!initializedUpPushNotifications) PushNotification.signupPushNotifications();
    }

}
