package com.dorrerex.carleton;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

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

    /** Runs the main thread and the clock for a second, time for answers that should not come */
    public static void settle() {
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 20);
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

    /** Answers the activity's permission prompt, granting or refusing all it asked for, as the system's dialog does */
    public static void answerPermissions(Activity activity, boolean grant) {
        Intent prompt;
        do prompt = shadowOf(activity).getNextStartedActivity();
        while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.getAction()));
        String[] permissions = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(permissions);
        else shadowOf(activity.getApplication()).denyPermissions(permissions);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answer);
        waitFor(() -> true);
    }

    /** The login that the activity opened: the user logs in with the given key, and the result goes back to the activity */
    public static void finishLogin(Activity activity, String key) throws ReflectiveOperationException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(LoginActivity.class.getName()))
            throw new AssertionError("started " + intent + ", not the login");
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login(loginActivity, student().get("userid").getAsString(), key);
        shadowOf(activity).receiveResult(intent, shadowOf(loginActivity).getResultCode(), null);
        waitFor(() -> true);
    }

    public static String key() {
        return student().get("key").getAsString();
    }

    /** The activity's next started activity is the web view, on the given address */
    public static void assertWebPage(Activity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(SimpleWebViewActivity.class.getName())
                || !url.equals(intent.getStringExtra("com.dorrerex.carleton.url")))
            throw new AssertionError("expected the web view on " + url + ", started " + intent + " " + intent.getExtras());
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

    /** Holds back the app's requests made from now on, as a slow network does; running the answer sends them on */
    public static Runnable slowNetwork() {
        TestScheduler network = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> network);
        return () -> {
            RxJavaPlugins.setIoSchedulerHandler(null);
            network.triggerActions();
        };
    }

    /** How many image loaders run: Picasso's shared one, and one for each image still loading */
    public static long imageLoaders() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("Picasso-Dispatcher")).count();
    }

    /** The user leaves the screen while its requests are held back, they are answered, and the user comes back */
    public static void leaveWhileLoading(ActivityController<?> screen, Runnable answer) {
        screen.pause().stop();
        answer.run();
        screen.restart().start().resume();
        waitFor(() -> true);
    }

    /** Opens the screen and logs in, then the user leaves while its first load is held back, and comes back */
    public static <T extends Activity> T loginAndLeaveWhileLoading(Class<T> type) throws ReflectiveOperationException {
        Runnable answer = slowNetwork();
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        finishLogin(screen.get(), key());
        leaveWhileLoading(screen, answer);
        return screen.get();
    }

    /**
     * A host of its own on this machine that takes one request, waits for the gate, then sends the
     * given raw HTTP answer and hangs up, as a slow or failing server does. Gives its address.
     */
    public static String host(CountDownLatch gate, byte[] answer) throws IOException {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket server = socket; Socket client = server.accept()) {
                InputStream request = client.getInputStream();
                for (int ends = 0, read; ends < 4 && (read = request.read()) >= 0; ) ends = read == "\r\n".charAt(ends % 2) ? ends + 1 : 0;
                gate.await();
                client.getOutputStream().write(answer);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }
}
