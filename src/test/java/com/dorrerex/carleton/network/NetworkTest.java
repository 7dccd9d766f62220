/*
 * Tests that reach the test server through Host. The home tab's featured news title must be filled
 * from it, and NetworkInstance.shouldLogout must tell a rejected or missing key apart from other
 * errors.
 */
package com.dorrerex.carleton.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.home.HomeActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;

public class NetworkTest extends AppTest {

    @Test
    public void theHomeTabsNewsComeFromTheServerStandIn() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.featured_news_title);

        // The news arrives after setup, so the title is polled until it is non-empty before its
        // text is compared.
        assertTrue(Host.waitFor(() -> title.getText().length() > 0));
        assertEquals("New study spaces open in the library", title.getText().toString());
    }

    @Test
    public void aWrongKeyAsksForLogout() {
        String user = Host.student().get("userid").getAsString();
        String key = Host.student().get("key").getAsString();

        // errors().get(0) needs the call to fail within the 10 second wait. The same user with the
        // right key then succeeds, which ties the failure to the key alone.
        Throwable wrongKey = NetworkInstance.CARLETON_API.getExams(user, "wrong").test()
                .awaitDone(10, TimeUnit.SECONDS).errors().get(0);
        assertTrue(NetworkInstance.shouldLogout(wrongKey));

        NetworkInstance.CARLETON_API.getExams(user, key).test().awaitDone(10, TimeUnit.SECONDS).assertNoErrors();
        Throwable missingKey = NetworkInstance.CARLETON_API.getRoomBookingUrl(user, null).test()
                .awaitDone(10, TimeUnit.SECONDS).errors().get(0);
        assertTrue(NetworkInstance.shouldLogout(missingKey));
        // A plain IOException must not cause a logout even when its message mentions an expired
        // key, so message text alone is not enough for shouldLogout.
        assertFalse(NetworkInstance.shouldLogout(new IOException("ERROR: key expired")));
    }
}
