/*
 * Covers HomeActivity's news and events tabs, login and logout through LoginActivity, and the
 * emergency call. The news tests wait for the header and list to fill, then check downloaded
 * images, links to web pages, and audio rows that drive a shadowed MediaPlayer. The events tests
 * page through months and show that a cache written less than a day ago replaces the request. Side
 * effects are checked in the test server's records, such as mail files and grade tokens. One test
 * points the campus.server system property at a closed port and puts it back in a finally block,
 * so later tests reach the normal server.
 */
package com.dorrerex.carleton.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioButton;

import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.events.EventUtils;
import com.dorrerex.carleton.models.Event;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.network.ImageDownloader;
import com.dorrerex.carleton.news.RssFeedAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class HomeTabTest extends AppTest {

    private static HomeActivity start() {
        // Builds the activity and runs it through setup() without logging in.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void newsFillTheHeaderAndTheList() throws Exception {
        // the user leaves before the news and the events arrive, and comes back
        Runnable answer = Host.slowNetwork();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The screen is left while the held-back responses are still pending. The header and list
        // must still fill on the instance that comes back.
        Host.leaveWhileLoading(home, answer);
        HomeActivity activity = home.get();
        TextView title = activity.findViewById(R.id.featured_news_title);
        ListView list = activity.findViewById(R.id.news_list_view);
        ImageView image = activity.findViewById(R.id.featured_news_imageview);
        ProgressBar progress = activity.findViewById(R.id.featured_news_imageview_progressbar);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && hasBitmap(image)));

        assertEquals("New study spaces open in the library", title.getText().toString());
        // The detail text is compared exactly, including its leading and doubled spaces.
        assertEquals(" Three new  quiet  study rooms open this week.",
                ((TextView) activity.findViewById(R.id.featured_news_detail)).getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        // The adapter counts one header plus four news items, so data rows start at position 1.
        assertEquals(1 + 4, list.getAdapter().getCount());

        View imageRow = list.getAdapter().getView(1, null, list);
        assertEquals("Winter term registration reminders", ((TextView) imageRow.findViewById(R.id.feedTitle)).getText().toString());
        ImageView rowImage = imageRow.findViewById(R.id.feedImage);
        assertTrue(Host.waitFor(() -> hasBitmap(rowImage)));
        // Row 4 has no image, and its image frame is GONE.
        assertEquals(View.GONE, list.getAdapter().getView(4, null, list).findViewById(R.id.imageFrame).getVisibility());

        ((View) title.getParent()).performClick();
        Host.assertWebPage(activity, Host.server().address() + "/news/study-spaces/");
        imageRow.performClick();
        Host.assertWebPage(activity, Host.server().address() + "/news/registration/");
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.events_list_view_empty).getVisibility() == View.INVISIBLE));

        // each image's loader stops with its load
        assertTrue(Host.waitFor(() -> Host.imageLoaders() <= 1));

        // a slower, earlier load into the same view does not overwrite the later image
        CountDownLatch gate = new CountDownLatch(1);
        // The gated host sends a hand-built HTTP 200 header whose Content-Length equals the PNG's
        // size, followed by the PNG bytes. That first request is issued before the normal one but
        // is answered only after gate.countDown().
        byte[] png = Files.readAllBytes(Host.DATA.resolve("images/banner-campus.png"));
        byte[] slow = ("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes();
        ImageDownloader.download(activity, Host.host(gate, concat(slow, png)) + "/images/slow.png", image, progress);
        ImageDownloader.download(activity, Host.server().address() + "/images/news-library.png", image, progress);
        assertTrue(Host.waitFor(() -> hasBitmap(image)));
        gate.countDown();
        Host.settle();
        // A width of 320 identifies the library image, so the late response from the gated host
        // did not replace the image loaded later.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /**
     * copyOf pads the head to the total length, and arraycopy writes the tail after it. A 3-byte
     * head and a 5-byte tail give 8 bytes, with the tail starting at index 3.
     */
    private static byte[] concat(byte[] head, byte[] tail) {
        byte[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    public void audioRowsPlayPauseAndSwitch() {
        HomeActivity activity = start();
        ListView list = activity.findViewById(R.id.news_list_view);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        String address = Host.server().address();
        // ShadowMediaPlayer needs media info for each data source before it can be opened. The
        // info gives a 60000 ms duration and a preparation delay of 0.
        for (String podcast : new String[] {"/files/podcast-exams.mp3", "/files/podcast-residence.mp3"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address + podcast), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Rows 2 and 3 are the two audio items.
        ImageView first = list.getAdapter().getView(2, null, list).findViewById(R.id.feedImage);
        ImageView second = list.getAdapter().getView(3, null, list).findViewById(R.id.feedImage);
        assertEquals(android.R.drawable.ic_media_play, shadowOf(first.getDrawable()).getCreatedFromResId());

        first.performClick();
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(first.getDrawable()).getCreatedFromResId());
        // Starting the second clip while the first plays returns the first button to the play
        // icon.
        second.performClick();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(second.getDrawable()).getCreatedFromResId());
        second.performClick();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(second.getDrawable()).getCreatedFromResId());

        // a clip that cannot be opened leaves its button on play
        ShadowMediaPlayer.addException(DataSource.toDataSource(address + "/files/podcast-residence.mp3"), new IOException("unreadable"));
        second.performClick();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(second.getDrawable()).getCreatedFromResId());
        // closing the feed while a clip is still preparing stops it
        first.performClick();
        ((RssFeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).closeMediaPlayer();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(first.getDrawable()).getCreatedFromResId());

        // an audio row recycled for an image item leaves taps on the image to the row
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
        assertFalse(recycled.findViewById(R.id.feedImage).hasOnClickListeners());
        assertFalse(recycled.findViewById(R.id.feedImage).isClickable());
    }

    @Test
    public void eventsShowByMonthFromTheServerOrTheCache() throws Exception {
        HomeActivity activity = start();
        ((RadioButton) activity.findViewById(R.id.events_tab_button)).setChecked(true);
        // The news frame becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.news_list_frame).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.events_list_frame).getVisibility());
        ListView list = activity.findViewById(R.id.events_list_view);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        TextView month = activity.findViewById(R.id.events_month_year);
        Calendar now = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("MMM yyyy", Locale.US).format(now.getTime()), month.getText().toString());

        List<Event> shown = events(list);
        // The shown count must equal the number of events that the events file places in the
        // current month. Order is only non-decreasing, so events with equal start times are
        // allowed.
        assertEquals(eventsOfMonth(now), shown.size());
        for (int i = 1; i < shown.size(); i++)
            assertTrue(shown.get(i - 1).dateStartSecond <= shown.get(i).dateStartSecond);
        // The +1 skips the header. An academic date shows "Academic date" in place of a time.
        View academic = list.getAdapter().getView(1 + indexOf(shown, "Last day of classes"), null, list);
        assertEquals("Academic date", ((TextView) academic.findViewById(R.id.listitem_event_time)).getText().toString());

        list.performItemClick(null, 1 + indexOf(shown, "Study & Snack night"), 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        Event snack = shown.get(indexOf(shown, "Study & Snack night"));
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Event times are in seconds and the intent extras in milliseconds. Multiplying by 1000L
        // keeps the product in long.
        assertEquals(snack.dateStartSecond * 1000L, edit.getLongExtra("beginTime", 0));
        assertEquals(snack.dateEndSecond * 1000L, edit.getLongExtra("endTime", 0));
        assertEquals("Library, 4th floor", edit.getStringExtra("eventLocation"));

        activity.findViewById(R.id.events_previous_month_button).performClick();
        // Previous does not move back from the current month.
        assertEquals(new SimpleDateFormat("MMM yyyy", Locale.US).format(now.getTime()), month.getText().toString());
        for (int i = 0; i < 12; i++) activity.findViewById(R.id.events_next_month_button).performClick();
        // Twelve steps forward reach the same month one year later. It holds no events, so the
        // empty text shows.
        assertEquals(new SimpleDateFormat("MMM ", Locale.US).format(now.getTime()) + (now.get(Calendar.YEAR) + 1), month.getText().toString());
        assertEquals(0, events(list).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.events_list_view_empty_textview).getVisibility());

        // a cache younger than a day is used, and no request is made
        assertTrue(EventUtils.shouldUseCachedEvents());
        Event cached = new Gson().fromJson("{\"label\":\"Cached event\",\"location\":\"\",\"date_start\":"
                + now.getTimeInMillis() / 1000 + ",\"date_end\":" + (now.getTimeInMillis() / 1000 + 60) + "}", Event.class);
        EventUtils.cacheEvents(new ArrayList<>(Collections.singletonList(cached)));
        HomeActivity second = start();
        ListView secondList = second.findViewById(R.id.events_list_view);
        Host.settle();
        // A new activity showing only the cached event proves that the cache was used and no fresh
        // request replaced it.
        assertEquals("Cached event", events(secondList).get(0).label);
        assertEquals(1, events(secondList).size());
    }

    private static List<Event> events(ListView list) {
        List<Event> events = new ArrayList<>();
        // Index 0 is the header and is skipped. The adapter must already be set.
        for (int i = 1; i < list.getAdapter().getCount(); i++) events.add((Event) list.getAdapter().getItem(i));
        return events;
    }

    private static int indexOf(List<Event> events, String label) {
        // A missing label fails the test through the AssertionError below rather than returning
        // -1.
        for (int i = 0; i < events.size(); i++) if (events.get(i).label.equals(label)) return i;
        throw new AssertionError(label + " is not shown");
    }

    /** How many events of stubs/data fall in the month of the given day, in the campus's time zone */
    private static int eventsOfMonth(Calendar day) throws Exception {
        int count = 0;
        // Each event's dayOffset counts from today in the New York time zone.
        LocalDate today = LocalDate.now(ZoneId.of("America/New_York"));
        for (JsonElement event : JsonParser.parseString(Files.readString(Host.DATA.resolve("events.json"))).getAsJsonArray()) {
            LocalDate date = today.plusDays(event.getAsJsonObject().get("dayOffset").getAsInt());
            // Calendar.MONTH is zero-based and getMonthValue is one-based, hence the + 1: March is
            // 2 in one and 3 in the other.
            if (date.getMonthValue() == day.get(Calendar.MONTH) + 1 && date.getYear() == day.get(Calendar.YEAR)) count++;
        }
        return count;
    }

    @Test
    public void loginStoresTheProfileAndLogoutClearsIt() throws Exception {
        HomeActivity activity = start();
        // Grants the permissions that HomeActivity requested during setup.
        Host.answerPermissions(activity, true);
        ImageButton login = activity.findViewById(R.id.login_button);
        assertEquals(R.drawable.button_login_selector, shadowOf(login.getDrawable()).getCreatedFromResId());
        login.performClick();
        Intent loginIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        String user = Host.student().get("userid").getAsString();
        Host.login(loginActivity, user, Host.student().get("key").getAsString());
        assertTrue(loginActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
        assertEquals(user, CarletonApplication.getProfile().getNsid());
        assertTrue(CarletonApplication.getProfile().isLogin());
        Path gradeTokens = Host.records().resolve("grade-tokens.txt");
        // The grade-tokens record is written in the background, so the file and a line containing
        // " 2 " followed by the user id are polled for.
        assertTrue(Host.waitFor(() -> Files.exists(gradeTokens) && read(gradeTokens).contains(" 2 " + user)));

        // The home screen switches its button and shows the toast only when the login result is
        // delivered back to it.
        shadowOf(activity).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Host.waitFor(() -> true);
        assertEquals(R.drawable.button_logout_selector, shadowOf(login.getDrawable()).getCreatedFromResId());
        assertEquals("You are logged in.", ShadowToast.getTextOfLatestToast());

        // The cookie is set so the check below shows that logout clears cookies.
        CookieManager.getInstance().setCookie("https://lms.university.example/", "MoodleSession=1");
        login.performClick();
        assertTrue(Host.waitFor(() -> !CookieManager.getInstance().hasCookies()));
        assertFalse(CarletonApplication.getProfile().isLogin());
        assertNull(CarletonApplication.getProfile().getNsid());
        assertEquals("You are logged out.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.button_login_selector, shadowOf(login.getDrawable()).getCreatedFromResId());

        // offline, the course site's cookies go too
        CookieManager.getInstance().setCookie("https://lms.university.example/", "MoodleSession=2");
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        // The logout request then fails, yet the cookies must still be cleared.
        ServerSocket offline = new ServerSocket(0);
        offline.close();
        System.setProperty("campus.server", "http://127.0.0.1:" + offline.getLocalPort());
        try {
            CarletonApplication.getProfile().logout(activity);
            assertTrue(Host.waitFor(() -> !CookieManager.getInstance().hasCookies()));
        } finally {
            // The property is restored even when the assertion fails, so later tests reach the
            // normal server.
            System.setProperty("campus.server", Host.server().address());
        }
    }

    @Test
    public void theBackButtonClosesLoginWithNothingStored() {
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginActivity.findViewById(R.id.back_to_home_tab_button).performClick();

        // Leaving the login screen with its back button gives RESULT_CANCELED and stores no login.
        assertTrue(loginActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(loginActivity).getResultCode());
        assertFalse(CarletonApplication.getProfile().isLogin());
    }

    /**
     * IOException is wrapped as an unchecked exception so this can be called inside waitFor
     * lambdas.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theEmergencyCallPlacesTheCallAndMailsTheLocation() throws Exception {
        HomeActivity activity = start();
        // Starting the home screen requests both the call permission and the fine location
        // permission.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION)));
        Host.answerPermissions(activity, true);
        Set<Path> before = mails();

        activity.findViewById(R.id.emergency_call_button).performClick();
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1 (555) 010 0000", shadowOf(cancelled).getMessage().toString());
        // Cancelling the number dialog closes it and starts no activity.
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(() -> !cancelled.isShowing()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.emergency_call_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel URI holds only the digits of the number shown in the dialog.
        assertEquals("tel:15550100000", call.getDataString());

        Host.waitFor(() -> true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.385);
        location.setLongitude(-75.694);
        // A simulated GPS fix must produce a new mail to the safety address whose body holds both
        // coordinates and notes that no user is logged in.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        assertTrue(Host.waitFor(() -> mails().size() > before.size()));
        Path mail = mails().stream().filter(file -> !before.contains(file)).findFirst().get();
        JsonObject message = JsonParser.parseString(read(mail)).getAsJsonObject();
        assertEquals("safety@campus.example", message.get("To").getAsString());
        String body = message.get("TextBody").getAsString();
        assertTrue(body, body.contains("no logged-in user") && body.contains("45.385") && body.contains("-75.694"));
    }

    /**
     * Throws an unchecked exception so it can be called inside waitFor lambdas, as in the
     * emergency test.
     */
    static Set<Path> mails() {
        try (Stream<Path> files = Files.list(Host.records().resolve("mail"))) {
            return files.collect(Collectors.toSet());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only a BitmapDrawable with a non-null bitmap counts as a loaded image, so placeholders of
     * other drawable types do not.
     */
    private static boolean hasBitmap(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

}
