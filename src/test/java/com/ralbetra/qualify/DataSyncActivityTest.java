package com.ralbetra.qualify;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbetra.qualify.model.SnapshotResponseModel;
import com.ralbetra.qualify.stubs.StudyServer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

public class DataSyncActivityTest extends SnapshotPathTest {

    private static final String REPORT = "/snapshot-api.example/PROD/snapshot/use";
    private static final String MAPS = "com.example.maps";
    /**
     * A date as yyyy-MM-dd.
     */
    private static final String DATE = "\\d{4}-\\d\\d-\\d\\d";

    /**
     * Fixed once per test, so every time below is an age before it.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void collectsTheUsageUploadsItAsCsvAndReportsIt() throws Exception {
        install(MAPS, 0, "Maps", 0);
        usage().addEvent(MAPS, now - hours(30), UsageEvents.Event.ACTIVITY_RESUMED);
        usage().addEvent(MAPS, now - hours(29), UsageEvents.Event.ACTIVITY_PAUSED);
        // Event types reach the CSV by number, resume as 1 and pause as 2; the configuration
        // change (5) must stay out.
        usage().addEvent(MAPS, now - hours(28), UsageEvents.Event.CONFIGURATION_CHANGE);
        // Foreground time is uploaded in whole seconds: 90500 ms as 90 and 900500 ms as 900.
        used(UsageStatsManager.INTERVAL_DAILY, hours(50), hours(40), 90500);
        used(UsageStatsManager.INTERVAL_WEEKLY, hours(24 * 9), hours(24 * 3), 900500);
        Intent data = throughConsentAndUsageAccess("1001");
        ActivityController<DataSyncActivity> screen = open(data);

        // The data flags the consent left set.
        assertTrue(store().getBoolean("apps") && store().getBoolean("os") && store().getBoolean("model"));
        assertFalse(store().getBoolean("carrier") || store().getBoolean("dId"));
        String csv = upload().body;
        assertLine(csv, "1001,p-7,robolectric,robolectric,,35,,\\d{7}," + DATE + "," + DATE + ",2,1,1,0,0");
        assertLine(csv, "1001,p-7,\\d{7},Maps,com.example.maps,1.2," + DATE);
        assertLine(csv, "1001,p-7,\\d{7},com.example.maps,Maps,1," + DATE + ",null");
        assertLine(csv, "1001,p-7,\\d{7},com.example.maps,Maps,2," + DATE + ",null");
        assertFalse(csv.contains(",Maps,5,"));
        assertTrue(csv.contains("Summary App Usage Daily"));
        assertLine(csv, "1001,p-7,\\d{7},com.example.maps,Maps," + DATE + "," + DATE + ",90," + DATE);
        assertLine(csv, "1001,p-7,\\d{7},com.example.maps,Maps," + DATE + "," + DATE + ",900," + DATE);
        assertEquals("bucket-owner-full-control", upload().headers.get("x-amz-acl"));
        assertTrue(upload().headers.get("Content-Type").startsWith("text/csv"));
        JsonObject report = report();
        assertEquals("uploaded", report.get("result").getAsString());
        assertEquals("{\"app\":2,\"usage\":2,\"usageSummaryDaily\":1,\"usageSummaryMonthly\":0,\"usageSummaryWeekly\":1,"
                + "\"usageSummaryYearly\":0}", report.get("counts").toString());
        // The report names the file by its upload address without the scheme.
        assertEquals(model(data).getUploadUrl().replace("http://", ""), report.get("fileName").getAsString());

        assertEquals("https://survey.example/done?pid=p-7", awaitStarted().getDataString());
        assertEquals(app.getString(R.string.accept_terms), ShadowToast.getTextOfLatestToast());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job 4 is scheduled off the main thread, hence the wait; it is set to run no sooner than
        // 3 days out.
        await(() -> jobs.getPendingJob(4) != null);
        assertEquals(TimeUnit.DAYS.toMillis(3), jobs.getPendingJob(4).getMinLatencyMillis());
        // Coming back to the screen after the survey has opened starts the result screen.
        screen.pause().resume();
        assertOpens(ResultActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aJsonSnapshotIsUploadedAsJsonWithoutTheAwsHeaderAndWithItsSummaries() throws Exception {
        serve("1002", "data.appUsageSummaryDaysAggregation", "[\"monthly\", \"yearly\"]", "data.appUsageSummaryDays", "[30, 365]");
        // Set so the upload carries it as AndroidDeviceId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        install(MAPS, 0, "Maps", 0);
        used(UsageStatsManager.INTERVAL_MONTHLY, hours(24 * 20), hours(24 * 3), 600000);
        // 30 days in the foreground gives a LifeTime of 2 592 000 s; the monthly 600000 ms gives
        // 600.
        used(UsageStatsManager.INTERVAL_YEARLY, hours(24 * 200), hours(24 * 3), TimeUnit.DAYS.toMillis(30));
        open(countDown("1002"));
        open(shadowOf(app).getNextStartedActivity());

        JsonObject json = JsonParser.parseString(upload().body).getAsJsonObject();
        assertNull(upload().headers.get("x-amz-acl"));
        assertTrue(upload().headers.get("Content-Type").startsWith("application/json"));
        assertEquals("", json.get("PhoneModel").getAsString());
        assertEquals("35", json.get("PhoneOS").getAsString());
        assertEquals("a1b2c3", json.get("AndroidDeviceId").getAsString());
        assertEquals(600, summary(json, "AggregatedUsageStatsMonthly").get("LifeTime").getAsLong());
        assertEquals(TimeUnit.DAYS.toSeconds(30), summary(json, "AggregatedUsageStatsYearly").get("LifeTime").getAsLong());
        assertEquals(2, json.getAsJsonArray("InstalledApps").size());
    }

    @Test
    public void aJsonSnapshotWithoutAppInstallsStillCarriesTheUsage() throws Exception {
        // With app installs off, CountOfApps is left out and the installed apps entry has an empty
        // package name, yet the usage is still sent.
        serve("1002", "data.appInstalls", "false");
        usage().addEvent(MAPS, now - hours(10), UsageEvents.Event.ACTIVITY_RESUMED);
        used(UsageStatsManager.INTERVAL_MONTHLY, hours(24 * 20), hours(24 * 3), 600000);
        open(countDown("1002"));
        open(shadowOf(app).getNextStartedActivity());

        JsonObject json = JsonParser.parseString(upload().body).getAsJsonObject();
        assertFalse(json.has("CountOfApps"));
        assertEquals("", json.getAsJsonArray("InstalledApps").get(0).getAsJsonObject().get("AppPackageName").getAsString());
        assertEquals(MAPS, json.getAsJsonArray("UsageStats").get(0).getAsJsonObject().get("AppPackageName").getAsString());
        assertEquals(600, summary(json, "AggregatedUsageStatsMonthly").get("LifeTime").getAsLong());
    }

    @Test
    public void tooFewAppsSendOnlyTheReportAndOpenTheNotEnoughDataAddress() throws Exception {
        serve("1001", "thresholds.minApps", "3");
        // setClass keeps the count down's extras but goes straight to the data screen, skipping
        // consent and usage access.
        open(countDown("1001").setClass(app, DataSyncActivity.class));

        Set<String> opened = new HashSet<>();
        // The two screens may start in either order, hence the set.
        for (int i = 0; i < 2; i++) {
            Intent next = awaitStarted();
            opened.add(next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(asList(ResultActivity.class.getName(), "https://survey.example/not-enough?pid=p-7")), opened);
        assertEquals("notEnoughData", report().get("result").getAsString());
        assertEquals(1, report().getAsJsonObject("counts").get("app").getAsInt());
        assertTrue(server.kept("/upload/").isEmpty());
    }

    @Test
    public void systemPackagesAreLeftOutAndChromeIsListedOnce() throws Exception {
        // The system package must be left out, and Chrome must be listed under the label "Chrome"
        // whatever its installed label says.
        install("com.android.settings", 0, "Settings", ApplicationInfo.FLAG_SYSTEM);
        install("com.android.chrome", 0, "Chrome browser", 0);
        open(countDown("1001").setClass(app, DataSyncActivity.class));

        assertEquals(2, report().getAsJsonObject("counts").get("app").getAsInt());
        assertTrue(upload().body.contains(",Chrome,com.android.chrome,"));
        assertFalse(upload().body.contains("com.android.settings"));
    }

    @Test
    public void anUploadThatSucceedsWhileTheDeviceIsOfflineShowsTheNetworkDialog() throws Exception {
        Intent data = countDown("1001").setClass(app, DataSyncActivity.class);
        // No active network while the upload runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(data);

        // The report then carries no result.
        assertNull(report().get("result"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aRefusedUploadIsReportedAsAnErrorAndOpensTheRetryScreen() throws Exception {
        Intent data = countDown("1001").setClass(app, DataSyncActivity.class);
        JsonObject snapshot = new Gson().toJsonTree(model(data)).getAsJsonObject();
        // The stub server refuses uploads under /refused/.
        snapshot.addProperty("upload_url", model(data).getUploadUrl().replace("/upload/", "/refused/"));
        data.putExtra("DataModel", new Gson().fromJson(snapshot, SnapshotResponseModel.class));
        open(data);

        Intent retry = awaitStarted();
        assertOpens(FirstFailActivity.class, retry);
        // The retry screen gets the same model object.
        assertSame(model(data), model(retry));
        assertEquals("error", report().get("result").getAsString());
    }

    /** Consents to the org's snapshot and grants usage access, as a participant would. */
    private Intent throughConsentAndUsageAccess(String org) throws Exception {
        // Ticks the first positive term and goes on. Then it opens the usage access screen and
        // returns the intent that screen starts next.
        SnapshotActivity consent = this.<SnapshotActivity>open(countDown(org)).get();
        click(consent.positiveTermsContainer.getChildAt(0).findViewById(R.id.tou_check_box));
        click(consent.nextButton);
        open(shadowOf(app).getNextStartedActivity());
        return shadowOf(app).getNextStartedActivity();
    }


    private ShadowUsageStatsManager usage() {
        return shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
    }

    private void used(int interval, long firstAgo, long lastAgo, long foreground) {
        // lastTimeUsed is set equal to the last timestamp.
        usage().addUsageStats(interval, UsageStatsBuilder.newBuilder().setPackageName(MAPS).setFirstTimeStamp(now - firstAgo)
                .setLastTimeStamp(now - lastAgo).setLastTimeUsed(now - lastAgo).setTotalTimeInForeground(foreground).build());
    }

    private static long hours(long hours) {
        return TimeUnit.HOURS.toMillis(hours);
    }

    private StudyServer.Kept upload() throws InterruptedException {
        await(() -> !server.kept("/upload/").isEmpty());
        return server.kept("/upload/").get(0);
    }

    /** The usage report, once it has been posted. */
    private JsonObject report() throws InterruptedException {
        await(() -> !server.kept(REPORT).isEmpty());
        List<StudyServer.Kept> reports = server.kept(REPORT);
        // Exactly one report is expected; a second post fails here.
        assertEquals(1, reports.size());
        return JsonParser.parseString(reports.get(0).body).getAsJsonObject().getAsJsonObject("body");
    }

    private static JsonObject summary(JsonObject json, String name) {
        assertEquals(1, json.getAsJsonArray(name).size());
        return json.getAsJsonArray(name).get(0).getAsJsonObject();
    }

    private static void assertLine(String text, String regex) {
        // Matches one whole line, at the start of the text or after a newline and ending in a
        // newline. (?s) lets .* run across lines.
        assertTrue(text, text.matches("(?s)(.*\\n)?" + regex + "\\n.*"));
    }
}
