package com.dorrerex.carleton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;

/** Runs in Robolectric, with the app pointed at the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    /** The network is fast again after a test that slowed it, and the images a test loads end within it */
    @After
    public void network() {
        RxJavaPlugins.reset();
        Host.waitFor(() -> Host.imageLoaders() <= 1);
    }
}
