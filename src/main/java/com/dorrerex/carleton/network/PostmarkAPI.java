/*
 * Sends email through Postmark's HTTP API: Gson turns the body object into JSON, and fixed headers
 * carry the server token and JSON content types. The leading slash resolves the path against the
 * host root.
 */
package com.dorrerex.carleton.network;

import com.dorrerex.carleton.network.postmark.PostmarkBody;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PostmarkAPI {
    String POSTMARK_API_KEY = "POSTMARK_SERVER_TOKEN";

    @Headers({"X-Postmark-Server-Token: " + POSTMARK_API_KEY,
              "Accept: application/json",
              "Content-type: application/json"})
    @POST("/email")
    Single<ResponseBody> email(@Body PostmarkBody body);
}
