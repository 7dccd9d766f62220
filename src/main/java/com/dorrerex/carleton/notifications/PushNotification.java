/*
 * Registers this device's Firebase token with two backend endpoints. Each method first fetches the
 * instance id asynchronously, then logs and stops on failure. On success it sends an RxJava
 * request on the io scheduler and observes the result on the main thread. signupPushNotifications
 * sends the token to the push API and stores a true flag in shared preferences only after a
 * successful response. authorizeGradeNotifications also sends the profile's token and nsid to the
 * main API. Neither method returns anything; the outcome only reaches the log.
 */
package com.dorrerex.carleton.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.network.NetworkInstance;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Encapsulates operations with push notifications from server
 */

public class PushNotification {

    /**
     * Platform code sent with both the signup and the authorization request.
     */
    private static final String ANDROID_DEVICE = "2";

    /**
     * Authorizes app to receive push notifications for grades.
     */
    public static void authorizeGradeNotifications() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Timber.tag("push_notifications").e("Error authorizing grade notifications");
                return;
            }
            // getResult is read only after isSuccessful has been checked above.
            String token = task.getResult().getToken();
            // This method does not check login itself. The profile token and nsid are read when
            // the Firebase task completes, so callers are expected to be logged in, as onNewToken
            // checks.
            NetworkInstance.CARLETON_API.authorizeNotifications(ANDROID_DEVICE, token,
                    CarletonApplication.getProfile().getToken(),
                    CarletonApplication.getProfile().getNsid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (ResponseBody response) ->
                                    Timber.tag("push_notifications").i("Authorized grade notifications"),
                            (Throwable throwable) -> {
                                Timber.tag("push_notifications").e("Error authorizing grade notifications");
                                Timber.e(throwable);
                            }
                    );
        });

    }

    /**
     * Signup for receiving notifications from server
     */
    public static void signupPushNotifications() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Timber.tag("push_notifications").e("Error signing up push notifications");
                return;
            }
            String token = task.getResult().getToken();
            NetworkInstance.PUSH_API.signupPushNotifications(token, ANDROID_DEVICE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((ResponseBody responseBody) -> {
                                Timber.tag("push_notificatiions").i("Signed up push notifications");
                                // The flag is written only after a successful response, so a
                                // missing or false value means that signup has not yet succeeded.
                                SharedPreferences sharedPreferences = CarletonApplication.getInstance().getSharedPreferences(CarletonApplication.SHARED_PREFS, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean(CarletonApplication.PUSH_NOTIFICATION_KEY, true);
                                // apply saves the change to disk asynchronously and does not block
                                // the main thread.
                                editor.apply();
                            },
                            throwable -> {
                                Timber.tag("push_notifications").e("Error signing up push notifications");
                                Timber.e(throwable);
                            });
        });
    }

}
