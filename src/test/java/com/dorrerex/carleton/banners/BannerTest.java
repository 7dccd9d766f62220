/*
 * Tests banner images: a fresh BannerManager serves three distinct built-in banners, then fetches
 * replacements into the Realm store, and a later instance serves the stored ones, which the home
 * screen then shows. Resetting the singleton by reflection acts as a restart. A second test checks
 * that screen and action tracking reach the log under the tag FA.
 */
package com.dorrerex.carleton.banners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.banners.realm.RealmBannerHelper;
import com.dorrerex.carleton.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class BannerTest extends AppTest {

    /** A new process: BannerManager's instance is made anew at the next getInstance */
    private static void newProcess() throws ReflectiveOperationException {
        Field instance = BannerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target is null because the field is static.
        instance.set(null, null);
    }

    @Test
    public void bannersAreFetchedStoredAndShownAtTheNextStart() throws Exception {
        newProcess();
        BannerManager first = BannerManager.getInstance();
        Set<Integer> defaults = new HashSet<>();
        for (BannerType type : BannerType.values()) defaults.add(first.getBanner(type).getPixel(1, 1));
        // Pixel (1,1) of each default banner is collected; three different colours show that the
        // types have different images.
        assertEquals(3, defaults.size());

        // Waits until three fetched banners are stored before the restart, so the next instance
        // can load them.
        assertTrue(Host.waitFor(() -> RealmBannerHelper.getBanners().size() == 3));
        newProcess();
        BannerManager next = BannerManager.getInstance();
        assertEquals(Color.rgb(0, 150, 136), next.getBanner(BannerType.CAMPUS).getPixel(1, 1));
        assertEquals(Color.rgb(121, 85, 72), next.getBanner(BannerType.ACADEMICS).getPixel(1, 1));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.tab_safety).performClick();
        Host.waitFor(() -> true);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view_banner)).getDrawable()).getBitmap();
        // The safety tab must show the stored banner, whose colour is 255, 193, 7.
        assertEquals(Color.rgb(255, 193, 7), shown.getPixel(1, 1));
    }

    @Test
    public void screensAndActionsReachAnalytics() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CarletonApplication.trackScreen(activity, "Home Tab - Recent news");
        CarletonApplication.trackAction("Logout");
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.equals("screen: Home Tab - Recent news (HomeActivity)")));
        // The last FA log line must be the Logout event, with its category, action and label.
        String event = ShadowLog.getLogsForTag("FA").get(ShadowLog.getLogsForTag("FA").size() - 1).msg;
        assertTrue(event, event.startsWith("event: event ") && event.contains("category=ui_action")
                && event.contains("action=button_press") && event.contains("label=Logout"));
    }
}
