/*
 * Fetches events and banners from the students site as JSON parsed by Gson; the events path
 * already carries its own new-dates=true query parameter.
 */
package com.dorrerex.carleton.network;

import com.dorrerex.carleton.network.responses.BannersResponse;
import com.dorrerex.carleton.network.responses.EventsResponse;

import io.reactivex.Single;

import retrofit2.http.GET;

/**
 * Students site JSON API
 */
public interface StudentsJsonAPI {

    @GET("mobile-events-json/?new-dates=true")
    Single<EventsResponse> getEvents();

    @GET("mobile-app-banner")
    Single<BannersResponse> getBanners();

}
