package com.ralbetra.qualify;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbetra.qualify.core.DeviceNetwork;
import com.ralbetra.qualify.model.SnapshotResponseModel;
import com.ralbetra.qualify.stubs.StudyServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The snapshot path's screens, each opened with the intent the screen before it started. */
public abstract class SnapshotPathTest extends AppTest {

    /**
     * Each test gets a new folder, deleted after it; serve writes its edited studies file here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only calls on this dispatcher are awaited. A client handed to the app without connect is not
     * waited for.
     */
    private Dispatcher calls;

    @Before
    public void watchCalls() throws Exception {
        // This also runs before each test, so calls is set before awaitCalls runs as @After.
        connect(server.client());
    }

    /** Hands the app the client, whose calls awaitCalls waits for. */
    protected void connect(OkHttpClient client) throws ReflectiveOperationException {
        calls = client.dispatcher();
        DeviceNetwork.connect(app, client);
    }

    @Before
    public void forgetEarlierRetries() {
        // The flag is static and outlives a test, so it is reset before each one.
        DataSyncActivity.useSecondFail = false;
    }

    /** Serves stubs/studies.json with fields of the org's snapshot (dotted path, JSON value) replaced. */
    protected void serve(String org, String... pathsAndValues) throws Exception {
        // The file is read again on every call, so each serve starts from its values, not from an
        // earlier serve's replacements.
        JsonObject studies = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/studies.json")), UTF_8)).getAsJsonObject();
        // Paths and values come in pairs. An odd count throws ArrayIndexOutOfBoundsException for
        // the missing value.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            // split takes a regex, so the dot is escaped: "thresholds.minApps" gives
            // ["thresholds", "minApps"].
            String[] names = pathsAndValues[i].split("\\.");
            JsonObject object = studies.getAsJsonObject(org).getAsJsonObject("snapshot");
            // Every name but the last must name an object that exists, or the next step throws
            // NullPointerException. The org must also have a snapshot.
            for (int n = 0; n < names.length - 1; n++) {
                object = object.getAsJsonObject(names[n]);
            }
            // The value is parsed as JSON, so "9" sets a number and a string needs its own quotes,
            // e.g. "'text'". An existing member is replaced.
            object.add(names[names.length - 1], JsonParser.parseString(pathsAndValues[i + 1]));
        }
        File file = folder.newFile();
        Files.write(file.toPath(), studies.toString().getBytes(UTF_8));
        // The old server stops first. watchCalls then gives the app a client of the new one.
        server.stop();
        server = new StudyServer(file.getPath());
        watchCalls();
    }

    /** Starts the countdown with the session the link and the qualify screen leave, and waits for the server's answer. */
    protected CountDownActivity startCountDown(String org) throws Exception {
        CountDownActivity countDown = buildCountDown(org).get();
        awaitCalls();
        return countDown;
    }

    /** Starts the countdown with that session, its request on its way. */
    protected ActivityController<CountDownActivity> buildCountDown(String org) {
        store().putString("orgId", org);
        store().putString("partId", "p-7");
        store().putInt("UninstallNotificationDays", 5);
        return Robolectric.buildActivity(CountDownActivity.class).setup();
    }

    /** Waits, without running the main looper, until the app's requests have had their answers handled. */
    @After
    public void awaitCalls() throws InterruptedException {
        // Gives up after 10 s without failing. It only counts calls still running or queued on the
        // client set by connect.
        for (long end = System.currentTimeMillis() + 10000; calls.runningCallsCount() + calls.queuedCallsCount() > 0
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    /** Runs the countdown for the org out and returns the last screen it started. */
    protected Intent countDown(String org) throws Exception {
        startCountDown(org);
        // This advances looper time by 3 s without real waiting. If nothing was started by then,
        // the result is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked: a screen that is not a T fails only where the caller uses it as
        // one. An intent without a component throws.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected void click(View view) {
        view.performClick();
        // Runs what the click posted to the main looper, but not tasks delayed past now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        // A null intent compares as null, so "no screen" fails on the names instead of throwing.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    protected static SnapshotResponseModel model(Intent intent) {
        return (SnapshotResponseModel) intent.getSerializableExtra("DataModel");
    }

    /** The names of the analytics events logged so far. */
    protected static List<String> events() {
        // Keeps the first word of each message: "app_started org_id=1001" gives "app_started".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg.split(" ")[0]).collect(Collectors.toList());
    }
}
