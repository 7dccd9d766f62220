package com.dorrerex.carleton;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import university.UniversityServer;

/**
 * What tests and runs play of the host: the university's servers (the stand-in, one per JVM, which
 * the "campus.server" setting points the app at), the main thread's time, and the login page.
 */
public final class Host {
    public static final Path DATA = Paths.get("stubs/data");
    private static UniversityServer server;
    private static Path records;

    public static synchronized UniversityServer server() {
        if (server == null) {
            try {
                records = Files.createTempDirectory("records");
                server = new UniversityServer(0, DATA, records).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("campus.server", server.address());
        }
        return server;
    }

    /** The folder where the server records what it was sent */
    public static Path records() {
        server();
        return records;
    }

    public static JsonObject student() {
        try {
            return JsonParser.parseString(Files.readString(DATA.resolve("student.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread, and the clock with it, until the condition holds, for at most ten seconds */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Answers the activity's last permission prompt, granting or refusing all it asked for */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        else shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(activity).clearNextStartedActivities();
        waitFor(() -> true);
    }

    /** Plays the login page shown by a LoginActivity: it finishes loading, then its script calls the profile interface. */
    public static void login(Activity loginActivity, String userId, String key) throws ReflectiveOperationException {
        WebView webView = loginActivity.findViewById(R.id.simple_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        Object profile = shadowOf(webView).getJavascriptInterface("profile");
        Method setProfile = profile.getClass().getMethod("setProfile", String.class, String.class, String.class);
        setProfile.setAccessible(true);
        setProfile.invoke(profile, userId, key, student().get("bannerid").getAsString());
    }
}
