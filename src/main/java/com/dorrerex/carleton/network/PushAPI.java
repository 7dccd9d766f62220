/*
 * Calls the push notification service with GET requests and returns raw bodies; the authorize call
 * sends the device token and type as query parameters.
 */
package com.dorrerex.carleton.network;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Push notification API
 */
public interface PushAPI {

    @GET("authorize/")
    Single<ResponseBody> signupPushNotifications(@Query("devicetoken") String deviceToken,
                                                 @Query("devicetype") String deviceType);

    @GET("evaluation_mode/")
    Single<ResponseBody> isTeacherEvaluationModeEnabled();

}
