package com.ralbetra.qualify;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralbetra.qualify.core.DeviceNetwork;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.stubs.StudyServer;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the real application with the stubs/ servers answering, as a device would: Picasso's
 * provider created and the study hosts reached through the device's network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StudyServer server;
    protected QualifyApplication app;

    @Before
    public void connect() throws Exception {
        app = (QualifyApplication) RuntimeEnvironment.getApplication();
        server = new StudyServer("stubs/studies.json");
        DeviceNetwork.connect(app, server.client());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void disconnect() throws Exception {
        server.stop();
    }

    protected PreferenceStore store() {
        return new PreferenceStore(app.getSharedPreferences(app.getPackageName(), 0));
    }

    /** Runs the main looper, with its delayed tasks, until the condition holds or 10 s pass. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the app starts, or null when none is started in time. */
    protected Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
