/*
 * Fetches one JSON document as an unparsed body, since its client registers no converter.
 */
package com.dorrerex.carleton.network;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

/**
 * Documents API
 */
public interface CarletonDocumentsAPI {

    @GET("teacher_evaluation_mode.json")
    Single<ResponseBody> getTeacherEvaluationMode();
}
