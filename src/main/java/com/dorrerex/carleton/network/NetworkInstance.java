/*
 * Builds and holds one Retrofit client per backend the app calls, as public static fields, plus
 * helpers that turn failed calls into a logout decision, a message or a dialog. init must run
 * before any field is used; it builds them all once, and later calls return at once. Two OkHttp
 * clients share the same timeouts. The mobile API's client adds an interceptor that rewrites 200
 * responses with non-JSON bodies to 400, so they surface as the HttpException that shouldLogout
 * and getErrorMessage read. Every adapter subscribes on the io scheduler, and every base URL
 * passes through baseUrl, so one system property can point them all at another server.
 */
package com.dorrerex.carleton.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.dorrerex.carleton.AppConsts;
import com.dorrerex.carleton.BuildConfig;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.models.Event;
import com.dorrerex.carleton.models.classes.Course;
import com.dorrerex.carleton.models.weeklyclasses.DayClass;
import com.dorrerex.carleton.network.gson.CourseTypeAdapter;
import com.dorrerex.carleton.network.gson.DayClassTypeAdapter;
import com.dorrerex.carleton.network.gson.EventTypeAdater;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import timber.log.Timber;

public class NetworkInstance {
    /**
     * Applied to connect, read and write separately, so each phase of a call may take up to 30
     * seconds.
     */
    private static final int TIMEOUT_SECONDS = 30;

    private static final String STUDENTS_URL = "https://students.university.example/";


    /**
     * Null until init runs; using any of these fields before then throws a NullPointerException.
     */
    public static CarletonAPI CARLETON_API;
    public static CarletonCentralAPI CARLETON_CENTRAL_API;
    public static CarletonDocumentsAPI CARLETON_DOCUMENTS_API;
    public static StudentsJsonAPI STUDENTS_JSON_API;
    public static StudentsXmlAPI STUDENTS_XML_API;
    public static PushAPI PUSH_API;
    public static PostmarkAPI POSTMARK_API;

    public static void init() {
        // CARLETON_API doubles as the done flag: once it is set, later calls keep the existing
        // clients and do not read the system property again.
        if (CARLETON_API != null)
            return;

        // with timeouts
        OkHttpClient.Builder timeoutOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // This client is built before the interceptor is added. build copies the builder's
        // interceptor list, so this client has no JSON check, while the mobile client below gets
        // it.
        OkHttpClient okHttpClient = timeoutOkHttpClient.build();
        // Mobile API client turns successful responses whose body is not JSON into 400 errors
        OkHttpClient mobileClient = timeoutOkHttpClient
                .addInterceptor(chain -> {
                    Response original = chain.proceed(chain.request());
                    ResponseBody body = original.body();
                    // string() reads the whole body and closes it, so the response must be rebuilt
                    // below with a fresh body made from the same text.
                    String bodyString = body != null ? body.string() : "";
                    MediaType mediaType = body != null ? body.contentType() : null;
                    int code = original.code();

                    // Example: a 200 with an empty body or an HTML page fails both the object
                    // parse and the array parse and becomes a 400. The Rx adapter then emits an
                    // HttpException whose error body is that text. Non-200 codes pass through
                    // unchanged.
                    if (code == 200 && bodyString != null && !isValidJson(bodyString)) {
                        code = 400;
                    }

                    return original.newBuilder()
                            .code(code)
                            .body(ResponseBody.create(mediaType, bodyString != null ? bodyString : ""))
                            .build();
                })
                .build();

        // One Gson instance, with custom adapters for Course, DayClass and Event, is shared by all
        // three Gson converters below.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Course.class, new CourseTypeAdapter())
                .registerTypeAdapter(DayClass.class, new DayClassTypeAdapter())
                .registerTypeAdapter(Event.class, new EventTypeAdater())
                .create();

        // With the io scheduler, each call runs on a background thread when subscribed, so callers
        // need no subscribeOn; results arrive on that thread unless observed elsewhere.
        CARLETON_API = new Retrofit.Builder()
                .baseUrl(baseUrl(BuildConfig.CARLETON_SERVER))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(mobileClient)
                .build()
                .create(CarletonAPI.class);

        // No converter factory is registered, so only Retrofit's built-in ResponseBody handling
        // applies, which matches what this interface, the documents interface and the push
        // interface return.
        CARLETON_CENTRAL_API = new Retrofit.Builder()
                .baseUrl(baseUrl("https://central.university.example/prod/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(okHttpClient)
                .build()
                .create(CarletonCentralAPI.class);

        CARLETON_DOCUMENTS_API = new Retrofit.Builder()
                .baseUrl(baseUrl(BuildConfig.CARLETON_DOCUMENTS))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(okHttpClient)
                .build()
                .create(CarletonDocumentsAPI.class);

        STUDENTS_JSON_API = new Retrofit.Builder()
                .baseUrl(baseUrl(STUDENTS_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(okHttpClient)
                .build()
                .create(StudentsJsonAPI.class);

        // Same base URL as the JSON client, but parsed with Simple XML, so the news feed needs its
        // own Retrofit instance.
        STUDENTS_XML_API = new Retrofit.Builder()
                .baseUrl(baseUrl(STUDENTS_URL))
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(okHttpClient)
                .build()
                .create(StudentsXmlAPI.class);

        PUSH_API = new Retrofit.Builder()
                .baseUrl(baseUrl("https://pushnotification.example/api/university_app/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(okHttpClient)
                .build()
                .create(PushAPI.class);

        POSTMARK_API = new Retrofit.Builder()
                .baseUrl(baseUrl("https://api.postmarkapp.com/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build()
                .create(PostmarkAPI.class);
    }

    /**
     * With the system property "campus.server" set (e.g. "http://127.0.0.1:8080"), its scheme, host
     * and port replace the written ones; the path stays.
     */
    public static String baseUrl(String url) {
        String server = System.getProperty("campus.server");
        // Example: with the property set to a local scheme, host and port, the central base URL
        // keeps only its path /prod/, which is appended to that server. When the property is unset
        // or empty, the URL is returned unchanged.
        return server == null || server.isEmpty() ? url : server + url.replaceFirst("^https?://[^/]+", "");
    }

    public static boolean shouldLogout(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            try {
                // A missing response or error body throws a NullPointerException, which is caught
                // below and counts as no logout; only an exact match with the authentication error
                // text returns true.
                String error = httpException.response().errorBody().string();
                if (error.equals(AppConsts.SERVER_ERROR_AUTHENTICATION)) {
                    return true;
                }
            } catch (IOException | NullPointerException exception) {
                Timber.e(exception);
            }
        }
        return false;
    }

    public static String getErrorMessage(Context context, Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            try {
                // Returns the server's error body as-is, which may be the non-JSON text of a 200
                // that the interceptor rewrote; when the body can't be read, the generic localized
                // message is used instead.
                return httpException.response().errorBody().string();
            } catch (IOException | NullPointerException exception) {
                Timber.e(exception);
            }
        }
        return context.getString(R.string.network_error_message);
    }

    public static void handleError(Activity activity, Throwable e) {
        // Cancellations are dropped silently, with neither a log entry nor a dialog.
        if (e instanceof CancellationException)
            return;

        Timber.e(e);
        if (activity != null) {
            // The dialog has no buttons; cancelling it by back press or an outside tap finishes
            // the activity. With a null activity, the error is only logged.
            new AlertDialog.Builder(activity)
                    .setOnCancelListener((dialogInterface) -> activity.finish())
                    .setMessage(activity.getString(R.string.network_error_message))
                    .show();
        }
    }

    /**
     * Show network logs in Logcat
     */
    private static void addLogger(OkHttpClient.Builder client) {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        client.networkInterceptors().add(logger);
    }


    private static boolean isValidJson(String json) {
        try {
            // Accepts text that parses as a JSON object or, failing that, as an array; anything
            // else, including the empty string, is invalid.
            new JSONObject(json);
        } catch (JSONException e1) {
            try {
                new JSONArray(json);
            } catch (JSONException e2) {
                return false;
            }
        }
        return true;
    }
}
