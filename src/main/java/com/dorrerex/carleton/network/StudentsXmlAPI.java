/*
 * Fetches the students site's news feed, which Simple XML parses into a NewsResponse.
 */
package com.dorrerex.carleton.network;

import com.dorrerex.carleton.network.responses.NewsResponse;

import io.reactivex.Single;

import retrofit2.http.GET;

/**
 * Students site XML API
 */
public interface StudentsXmlAPI {

    @GET("mobile-app-feed")
    Single<NewsResponse> getNews();

}
