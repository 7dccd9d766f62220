/*
 * Fetches raw bodies from the central API. The @Url method requests whatever absolute address it
 * is given, in place of a path under the base URL.
 */
package com.dorrerex.carleton.network;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Central API
 */
public interface CarletonCentralAPI {

    @GET("pkg_campuscard_sso.get_active_datetime_server_url")
    Single<ResponseBody> getServerTimestampUrl();

    @GET("pkg_campuscard_sso.get_active_login_server_url")
    Single<ResponseBody> getCampusCardLoginUrl();

    @GET
    Single<ResponseBody> getServerTimestamp(@Url String url);

}
