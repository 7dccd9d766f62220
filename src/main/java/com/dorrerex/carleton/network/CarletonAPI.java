/*
 * Declares the mobile API's endpoints as Retrofit GET calls, each sending the user id and access
 * key as query parameters and returning one response as a Single. The typed responses are parsed
 * by Gson using the custom adapters registered where the client is built. That client also
 * rewrites a 200 reply whose body is not JSON to a 400, so such a reply reaches the subscriber as
 * an HttpException rather than a parse failure.
 */
package com.dorrerex.carleton.network;

import com.dorrerex.carleton.network.responses.AccountTermDetailsResponse;
import com.dorrerex.carleton.network.responses.ExamResponse;
import com.dorrerex.carleton.network.responses.FinanceDetailsResponse;
import com.dorrerex.carleton.network.responses.GradesResponse;
import com.dorrerex.carleton.network.responses.PaymentsResponse;
import com.dorrerex.carleton.network.responses.RoomBookingResponse;
import com.dorrerex.carleton.network.responses.StudentFinanceResponse;
import com.dorrerex.carleton.network.responses.TeacherEvaluationResponse;
import com.dorrerex.carleton.network.responses.TermDetailsResponse;
import com.dorrerex.carleton.network.responses.WeeklyClassesResponse;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Mobile Apps API
 */
public interface CarletonAPI {

    @GET("getClassesTerm")
    Single<TermDetailsResponse> getClasses(@Query("userid") String userName,
                                           @Query("key") String accessToken,
                                           @Query("term") String term);

    /**
     * The start date is sent exactly as the caller formats it; nothing here converts or checks it.
     */
    @GET("getWeeklyClasses")
    Single<WeeklyClassesResponse> getWeeklyClasses(@Query("userid") String userName,
                                                   @Query("key") String accessToken,
                                                   @Query("startdate") String startDate);

    @GET("getFinance")
    Single<StudentFinanceResponse> getStudentFinance(@Query("userid") String userName,
                                                     @Query("key") String accessToken);

    /**
     * Only this call sends a termid parameter; the classes and grades calls name theirs term.
     */
    @GET("getTerms")
    Single<AccountTermDetailsResponse> getStudentAccountTermDetails(@Query("userid") String userName,
                                                                    @Query("key") String accessToken,
                                                                    @Query("termid") String termId);

    @GET("getFinancialDetails")
    Single<FinanceDetailsResponse> getFinanceDetails(@Query("userid") String userName,
                                                     @Query("key") String accessToken);

    @GET("getPayments")
    Single<PaymentsResponse> getStudentPayments(@Query("userid") String userName,
                                                @Query("key") String accessToken);

    @GET("getExams")
    Single<ExamResponse> getExams(@Query("userid") String userName,
                                  @Query("key") String accessToken);

    @GET("getGrades")
    Single<GradesResponse> getGrades(@Query("userid") String userName,
                                     @Query("key") String accessToken,
                                     @Query("term") String term);

    /**
     * Parameter order differs from the other calls, but only the query names shape the URL. The
     * raw ResponseBody return skips Gson, so a non-JSON success body is still turned into a 400 by
     * the client's interceptor.
     */
    @GET("authorizeGradesNotification")
    Single<ResponseBody> authorizeNotifications(@Query("devicetype") String deviceType,
                                                @Query("devicetoken") String deviceToken,
                                                @Query("key") String accessToken,
                                                @Query("userid") String userName);

    @GET("getTeacherEvaluationKey")
    Single<TeacherEvaluationResponse> getTeacherEvaluationKey(@Query("userid") String userName,
                                                              @Query("key") String accessToken);

    @GET("getRoomBooking")
    Single<RoomBookingResponse> getRoomBookingUrl(@Query("userid") String userName,
                                                  @Query("key") String accessToken);
}
