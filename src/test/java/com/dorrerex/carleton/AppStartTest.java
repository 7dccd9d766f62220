/*
 * Starts HomeActivity under Robolectric, with the shared setup from AppTest. It checks that the
 * application and profile exist, that all four tabs are visible with only the home tab selected,
 * and that the content container holds a HomeFragment.
 */
package com.dorrerex.carleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dorrerex.carleton.home.HomeActivity;
import com.dorrerex.carleton.home.tabs.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {

    @Test
    public void appStartsOnTheHomeTab() {
        // setup() runs the activity through creation to resumed and visible, so its views and
        // first fragment exist.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertNotNull(CarletonApplication.getInstance());
        assertNotNull(CarletonApplication.getProfile());
        int[] tabs = {R.id.tab_home, R.id.tab_campus, R.id.tab_academics, R.id.tab_safety};
        for (int tab : tabs) {
            View view = activity.findViewById(tab);
            assertEquals(View.VISIBLE, view.getVisibility());
            // Comparing selection with whether this is the home tab checks, in one assertion, that
            // home is selected and the other three are not.
            assertEquals(tab == R.id.tab_home, view.isSelected());
        }
        // Looks up the fragment attached to the content container after setup has finished.
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(content instanceof HomeFragment);
    }
}
