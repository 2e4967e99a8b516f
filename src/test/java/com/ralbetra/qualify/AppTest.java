package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ralbetra.qualify.core.DeviceNetwork;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.database.QualifyRoomDatabase;
import com.ralbetra.qualify.model.QualifyResponseModel;
import com.ralbetra.qualify.stubs.StudyServer;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the real application with the stubs/ servers answering, as a device would: Picasso's
 * provider created and the study hosts reached through the device's network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StudyServer server;
    protected QualifyApplication app;

    /**
     * Runs before every test: each gets a fresh stub server, a network routed to it and a new run
     * of the app.
     */
    @Before
    public void connect() throws Exception {
        app = (QualifyApplication) RuntimeEnvironment.getApplication();
        server = new StudyServer("stubs/studies.json");
        DeviceNetwork.connect(app, server.client());
        // Picasso takes its context from this provider; it is set up by hand so image loads in the
        // screens work.
        Robolectric.setupContentProvider(PicassoProvider.class);
        newRun();
    }

    /** The terms screen keeps its state in static fields, which outlive a run of the app in this JVM. */
    protected void newRun() throws ReflectiveOperationException {
        // These names must match static fields of QualifyActivity. A renamed field makes
        // getDeclaredField throw, which fails every test.
        for (String flag : new String[] {"resultSubmitted", "termsAccepted", "appDataRun"}) {
            Field field = QualifyActivity.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    @After
    public void disconnect() throws Exception {
        server.stop();
        // The database is kept open in a static field; the next test's app has its own.
        Field database = QualifyRoomDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        // Only tests that opened the database leave an instance to close.
        if (database.get(null) != null) {
            ((QualifyRoomDatabase) database.get(null)).close();
            database.set(null, null);
        }
    }

    /** Installs a package on the device, first installed at the given time. */
    protected void install(String packageName, long firstInstallTime, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Every installed package reports version "1.2", which the upload tests match on.
        info.versionName = "1.2";
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected PreferenceStore store() {
        // Mode 0 is MODE_PRIVATE; the file is named after the package.
        return new PreferenceStore(app.getSharedPreferences(app.getPackageName(), 0));
    }

    /** Runs the main looper, with its delayed tasks, until the condition holds or 10 s pass. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the main looper by 100 ms of its own clock, then sleeps 20 ms of real
        // time so background threads can answer. The final idle runs what the last pass posted.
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
        // Each call takes the started intent off the queue, so two calls see two different
        // screens. The array lets the lambda hand the intent out.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Launches the app from the link (none when null) and waits for the screen it goes to. */
    protected Intent launch(String link) throws InterruptedException {
        // With a null link the intent has an action but no data.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        return awaitStarted();
    }

    /** Runs the screen that the intent starts. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails with both class names when the intent starts another screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A study as the sign request answers it: a plain one with the given qualify fields (lenient JSON) set over it. */
    protected QualifyResponseModel study(String fields) {
        // Keys and strings need no double quotes here. With empty fields no comma is added, so
        // study("") gives the plain study.
        return new Gson().fromJson("{logo:'',qualify:{display:{},inputUrl:{},thresholds:{minApps:1},criteria:[],uninstallURLs:"
                + "{notEnoughDataUrl:'https://survey.example/ne',uninstallNotificationDays:3}" + (fields.isEmpty() ? "" : ",") + fields + "}}", QualifyResponseModel.class);
    }

    /** The terms screen given the study, as the splash starts it, in a new run of the app. */
    protected QualifyActivity terms(QualifyResponseModel study) throws ReflectiveOperationException {
        // Resets the static flags as a fresh start of the app would.
        newRun();
        return open(QualifyActivity.class, new Intent(app, QualifyActivity.class).putExtra("DataModel", study));
    }

    /** Ticks the terms box and taps next. */
    protected void accept(Activity terms) {
        terms.findViewById(R.id.tou_check_box).performClick();
        terms.findViewById(R.id.next_button).performClick();
    }

    /** The result the terms screen posted as the given one (from 0), once it has been posted. */
    protected String postedResult(int index) throws InterruptedException {
        String path = "/qualify-api.example/PROD/qualify/use";
        // Index 0 is the first post, so this waits for index + 1 of them.
        await(() -> server.kept(path).size() > index);
        return JsonParser.parseString(server.kept(path).get(index).body).getAsJsonObject()
                .getAsJsonObject("body").get("result").getAsString();
    }

    /** The analytics events logged so far, each as the Firebase stand-in writes it. */
    protected List<String> logged() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
