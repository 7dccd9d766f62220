/*
 * Robolectric tests that drive the home screen's bottom tabs, the campus and safety lists, the
 * campus card login hand-off and the plain web view screen. Each test builds a real activity with
 * Robolectric, clicks its views, then reads what the shadows recorded: the next started intent,
 * the latest alert dialog, the last loaded URL or captured log lines. The static helpers are
 * shared by the tests. content reads the fragment currently in the content container.
 * assertSelected checks tab highlighting. tracked searches screen-view log lines, and hasBanner
 * checks the list screen's banner image.
 */
package com.dorrerex.carleton.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.CampusCardActivity;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.feedback.FeedbackActivity;
import com.dorrerex.carleton.home.tabs.academics.AcademicsFragment;
import com.dorrerex.carleton.home.tabs.campus.CampusFragment;
import com.dorrerex.carleton.home.tabs.home.HomeFragment;
import com.dorrerex.carleton.home.tabs.safety.SafetyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class TabsTest extends AppTest {

    /**
     * A tab click swaps the fragment in R.id.content. Host.waitFor is called with a condition that
     * is already true before the lookup, and every test reads the shown fragment through this
     * helper rather than straight from the fragment manager.
     */
    private static Fragment content(HomeActivity activity) {
        Host.waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Checks all four tab views: only the given one may report isSelected. For example, passing
     * R.id.tab_home fails if the campus tab is still highlighted.
     */
    private static void assertSelected(HomeActivity activity, int selectedTab) {
        for (int tab : new int[] {R.id.tab_home, R.id.tab_campus, R.id.tab_academics, R.id.tab_safety})
            assertEquals(tab == selectedTab, activity.findViewById(tab).isSelected());
    }


    /**
     * A screen counts as tracked when any log line captured under tag "FA" starts with "screen: ",
     * the name and " (". The open parenthesis keeps "Campus Tab" from matching a line for "Campus
     * Tab - Housing".
     */
    static boolean tracked(String screen) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.startsWith("screen: " + screen + " ("));
    }

    /**
     * The banner is searched from the list's root view, so it is found wherever it sits in the
     * window. It counts only when its drawable is a BitmapDrawable holding a non-null bitmap, so
     * an empty ImageView or a drawable of another type gives false.
     */
    static boolean hasBanner(View list) {
        ImageView banner = list.getRootView().findViewById(R.id.image_view_banner);
        return banner.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) banner.getDrawable()).getBitmap() != null;
    }

    @Test
    public void theTabsSwitchTheContent() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.answerPermissions(activity, true);
        // The three arrays are parallel: index i pairs a tab with the fragment class it must show
        // and the id of that fragment's feedback button. The safety entry uses the campus button
        // id.
        int[] tabs = {R.id.tab_campus, R.id.tab_academics, R.id.tab_safety};
        Class<?>[] fragments = {CampusFragment.class, AcademicsFragment.class, SafetyFragment.class};
        int[] feedback = {R.id.campus_feedback_button, R.id.academic_feedback_button, R.id.campus_feedback_button};
        // Each pass starts on the home tab, because the previous pass ends by pressing the
        // back-to-home button.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            Fragment shown = content(activity);
            assertEquals(fragments[i], shown.getClass());
            assertSelected(activity, tabs[i]);
            // Clicking the tab that is already selected must keep the same fragment instance
            // rather than build a new one.
            activity.findViewById(tabs[i]).performClick();
            assertSame(shown, content(activity));

            // The feedback button only starts FeedbackActivity. The test reads that intent from
            // the shadow's queue of started activities and never launches the screen.
            shown.getView().findViewById(feedback[i]).performClick();
            assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            shown.getView().findViewById(R.id.back_to_home_tab_button).performClick();
            assertEquals(HomeFragment.class, content(activity).getClass());
            assertSelected(activity, R.id.tab_home);
        }
    }

    @Test
    public void campusRowsOpenPagesAndHousingIsASubmenu() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.tab_campus).performClick();
        CampusFragment campus = (CampusFragment) content(activity);
        ListView list = campus.getView().findViewById(R.id.list);
        TextView title = campus.getView().findViewById(R.id.campus_text_view);
        assertTrue(hasBanner(list));
        // The adapter count includes list headers and footers, 1 + 11 + 1 = 13 entries. Positions
        // given to performItemClick count the header too, so position 1 is the first row beneath
        // it.
        assertEquals(1 + 11 + 1, list.getAdapter().getCount());

        // Position 3 opens an in-app web page and must also log its screen name. Position 1 starts
        // an ACTION_VIEW intent for the map, and position 2 starts the campus card screen.
        list.performItemClick(null, 3, 0);
        Host.assertWebPage(activity, "https://university.example/wellness/home/app-homepage/?app=true");
        assertTrue(tracked("Campus Tab - Mental Health and Well Being"));
        list.performItemClick(null, 1, 0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://university.example/campus/map", map.getDataString());
        list.performItemClick(null, 2, 0);
        assertEquals(CampusCardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Position 9 starts nothing. It turns the same ListView into the housing submenu, changing
        // the title, dropping the header and leaving 6 + 1 = 7 entries.
        list.performItemClick(null, 9, 0);
        assertEquals("HOUSING", title.getText().toString());
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(6 + 1, list.getAdapter().getCount());
        list.performItemClick(null, 2, 0);
        Host.assertWebPage(activity, "http://housing.university.example/important-dates-and-deadlines/?app=true");

        // Back navigation has two stages. The first press leaves the submenu and restores the
        // campus title, the header and the 13 entries without finishing the activity. Only the
        // second press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("CAMPUS", title.getText().toString());
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1 + 11 + 1, list.getAdapter().getCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void safetyRowsOpenPages() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.tab_safety).performClick();
        // The safety list is found by the framework id android.R.id.list, unlike the campus list's
        // R.id.list.
        ListView list = content(activity).getView().findViewById(android.R.id.list);
        assertTrue(hasBanner(list));
        // 1 + 7 + 1 = 9 adapter entries. Position 3 is checked for both the page it opens and its
        // screen-view log line.
        assertEquals(1 + 7 + 1, list.getAdapter().getCount());

        list.performItemClick(null, 3, 0);
        Host.assertWebPage(activity, "https://carleton.ca/sexual-violence-support/mobile-app");
        assertTrue(tracked("Safety Tab - Sexual Violence Support"));
    }

    @Test
    public void theCampusCardLogsInThenOpensTheCardPage() throws Exception {
        // Opening the campus card first starts LoginActivity. The test runs that login screen
        // itself, then feeds RESULT_OK back to the card activity the way the framework would on
        // return.
        CampusCardActivity activity = Robolectric.buildActivity(CampusCardActivity.class).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Host.login(Robolectric.buildActivity(LoginActivity.class, login).setup().get(),
                Host.student().get("userid").getAsString(), Host.student().get("key").getAsString());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);

        // After a successful login result the card activity finishes and queues a
        // SimpleWebViewActivity intent. waitFor is used because finishing may not happen within
        // receiveResult itself.
        assertTrue(Host.waitFor(activity::isFinishing));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
        // \Q...\E makes the server address and path match literally, so their dots and slashes are
        // not read as regex syntax. Only the timestamp is a pattern, exactly 14 digits.
        assertTrue(page.getStringExtra("com.dorrerex.carleton.url").matches(
                "\\Q" + Host.server().address() + "/campuscard/login?userid=jstudent&timestamp=\\E\\d{14}"));
    }

    @Test
    public void withoutANetworkTheCampusCardShowsTheDialogAndCancelClosesIt() {
        // The device is made to report no active network before the activity is built, so the
        // check at startup sees no connection.
        ConnectivityManager connectivity = (ConnectivityManager) Host.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CampusCardActivity activity = Robolectric.buildActivity(CampusCardActivity.class).setup().get();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.network_error_message), shadowOf(dialog).getMessage().toString());
        // Cancelling the network error dialog must finish the card activity as well.
        dialog.cancel();
        Host.waitFor(() -> true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWebViewLoadsItsUrlWithProgress() {
        // The URL travels in the extra "com.dorrerex.carleton.url", the same key the campus card
        // and notification tests read back.
        Intent intent = new Intent(Host.context(), SimpleWebViewActivity.class).putExtra("com.dorrerex.carleton.url", "https://university.example/page");
        SimpleWebViewActivity activity = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        android.webkit.WebView webView = activity.findViewById(R.id.simple_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://university.example/page", shadow.getLastLoadedUrl());
        View progress = activity.findViewById(R.id.webpage_activity);

        // The callbacks are invoked by hand because the shadow WebView only records the URL and
        // loads no page. On page start the progress view must be VISIBLE, and on finish GONE.
        shadow.getWebViewClient().onPageStarted(webView, "https://university.example/page", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, "https://university.example/page");
        assertEquals(View.GONE, progress.getVisibility());
    }
}
