/*
 * Tests of push notification sign-up and delivery through FirebaseListenerService. The tests count
 * lines in record files under Host.records(), such as push-tokens.txt and grade-tokens.txt, and
 * compare the counts before and after an action. signedUp reads the flag the app keeps in shared
 * preferences. deliver feeds a data message to the service and returns the intent its notification
 * would open, which the second test hands to HomeActivity.
 */
package com.dorrerex.carleton.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.home.HomeActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class PushTest extends AppTest {

    /**
     * A missing file reads as an empty list, so a count of 0 means nothing is recorded yet. A read
     * failure becomes an unchecked IllegalStateException, so the helper can be used inside lambdas
     * passed to Host.waitFor.
     */
    private static List<String> lines(String file) {
        Path path = Host.records().resolve(file);
        try {
            return Files.exists(path) ? Files.readAllLines(path) : List.of();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The flag defaults to false, so an app that never signed up reads as not signed up.
     */
    private static boolean signedUp() {
        return Host.context().getSharedPreferences(CarletonApplication.SHARED_PREFS, Context.MODE_PRIVATE)
                .getBoolean(CarletonApplication.PUSH_NOTIFICATION_KEY, false);
    }

    @Test
    public void theAppSignsUpOnceAndAgainOnANewToken() throws Exception {
        // No action is taken before this wait, so the sign-up happens on its own at start. The
        // number of recorded sign-ups once the flag is set becomes the baseline.
        assertTrue(Host.waitFor(PushTest::signedUp));
        int signUps = lines("push-tokens.txt").size();
        // Running onCreate again with the flag already set must not add a push-tokens line. The
        // sign-up happens once, not at every start.
        CarletonApplication.getInstance().onCreate(); // the next start
        Host.settle();
        assertEquals(signUps, lines("push-tokens.txt").size());

        FirebaseListenerService service = Robolectric.setupService(FirebaseListenerService.class);
        int authorisations = lines("grade-tokens.txt").size();
        // A new token signs up again, adding exactly one push-tokens line. With no profile id and
        // token set, no grade-tokens line may follow, and Host.settle runs first so a late one
        // would be counted.
        service.onNewToken("refreshed");
        assertTrue(Host.waitFor(() -> lines("push-tokens.txt").size() == signUps + 1));
        Host.settle();
        assertEquals(authorisations, lines("grade-tokens.txt").size());

        // Once the profile has an id and a key, the next new token also adds a grade-tokens line.
        // That line is the one at index authorisations, and its ending is checked.
        CarletonApplication.getProfile().setNsid("jstudent");
        CarletonApplication.getProfile().setToken(Host.key());
        service.onNewToken("refreshed again");
        assertTrue(Host.waitFor(() -> lines("grade-tokens.txt").size() == authorisations + 1));
        assertTrue(lines("grade-tokens.txt").get(authorisations).endsWith(" 2 jstudent"));
    }

    /**
     * Builds the data payload under the keys message_title and message_body, passes it to
     * onMessageReceived, then checks the posted notification's channel, title and text. The
     * returned intent is the one saved inside the notification's content PendingIntent, which is
     * what a tap would send.
     */
    private static Intent deliver(String title, String message) {
        Bundle data = new Bundle();
        data.putString("message_title", title);
        data.putString("message_body", message);
        Robolectric.setupService(FirebaseListenerService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be active after each delivery, including the second and
        // third deliveries in the same test.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(CarletonApplication.CARLETON_NOTIFICATION_CHANNEL, notification.getChannelId());
        assertEquals(title, shadowOf(notification).getContentTitle().toString());
        assertEquals(message, shadowOf(notification).getContentText().toString());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aMessageIsShownOnceFromItsNotification() throws Exception {
        Intent tapped = deliver("Exams", "Exam rooms are posted");
        // Building HomeActivity with the tapped intent shows the message in a dialog. Its title is
        // read by the appcompat alertTitle id and its text by the framework message id.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, tapped).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exams", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Exam rooms are posted", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // Resetting ShadowDialog clears the latest-dialog record. The null check after pause and
        // resume then proves no second dialog opened for the same intent.
        ShadowDialog.reset();
        home.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        // a single word is a message too, not an address
        home.newIntent(deliver("Library", "Closed"));
        assertEquals("Closed", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // A message that is a URL opens SimpleWebViewActivity with that URL. Other activities may
        // be started first, so started intents are drained until that one appears, skipping any
        // without a component.
        home.newIntent(deliver("News", "https://university.example/news/"));
        Intent page = shadowOf(home.get()).getNextStartedActivity();
        while (!SimpleWebViewActivity.class.getName().equals(page.getComponent() == null ? null : page.getComponent().getClassName()))
            page = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("https://university.example/news/", page.getStringExtra("com.dorrerex.carleton.url"));
    }
}
