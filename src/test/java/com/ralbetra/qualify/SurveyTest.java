package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralbetra.qualify.service.UninstallNotificationService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

public class SurveyTest extends AppTest {

    @Test
    public void afterTheResultTheSurveyOpensAndTheReminderIsScheduled() throws Exception {
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        // Two usage periods, two days and one hour ago, each 400000 ms (6 min 40 s) long.
        for (long start : new long[] {System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2), System.currentTimeMillis() - 3600000}) {
            usage.addEvent("com.example.maps", start, UsageEvents.Event.ACTIVITY_RESUMED);
            usage.addEvent("com.example.maps", start + 400000, UsageEvents.Event.ACTIVITY_PAUSED);
        }
        open(QualifyAppsTrackingPermissionActivity.class, launch("https://qualify.example/start?orgId=1002&participantId=p-7"));
        open(QualifyAppsDataActivity.class, awaitStarted());
        // The study skips the terms: they evaluate as they are created, and close (a device resumes them no more).
        Robolectric.buildActivity(QualifyActivity.class, awaitStarted()).create();

        assertEquals("qualified/1", postedResult(0));
        assertEquals("https://survey.example/heavy?pid=p-7", awaitStarted().getDataString());
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        await(() -> !scheduler.getAllPendingJobs().isEmpty());
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(TimeUnit.DAYS.toMillis(5), jobs.get(0).getMinLatencyMillis());
        assertEquals(UninstallNotificationService.class.getName(), jobs.get(0).getService().getClassName());

        // Called directly with null parameters, so the service must not read them here.
        Robolectric.setupService(UninstallNotificationService.class).onStartJob(null);
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's pending intent must open ResultActivity.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ResultActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void theSurveyIsAnAddressAnAppAComponentOrTheStoreListing() throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        install("com.example.survey", 0, null, 0);
        ComponentName main = new ComponentName("com.example.survey", "com.example.survey.Main");
        // A launcher activity lets a bare package name resolve to its Main screen.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        // A store activity for market: links lets an absent package resolve to its listing.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        packages.addActivityIfNotPresent(store);
        IntentFilter listing = new IntentFilter(Intent.ACTION_VIEW);
        listing.addCategory(Intent.CATEGORY_DEFAULT);
        listing.addDataScheme("market");
        packages.addIntentFilterForActivity(store, listing);
        // With checks on, starting an intent that resolves to no activity throws, so every case
        // must reach main or the store.
        shadowOf(app).checkActivities(true);

        // Columns: survey value, expected data string, expected component (null when it opens by
        // data).
        String[][] cases = {
                {"com.example.survey", null, main.flattenToString()},
                {"com.example.survey,com.example.survey.Main", null, main.flattenToString()},
                {"com.absent.survey", "market://details?id=com.absent.survey", null},
                {"com.absent.survey,com.absent.survey.Main", "market://details?id=com.absent.survey", null},
        };
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        for (int i = 0; i < cases.length; i++) {
            // Each case schedules with a latency of i days, so a job left from the case before
            // would show the wrong days.
            jobs.cancelAll();
            accept(terms(study("thresholds:{minApps:9},uninstallURLs:{notEnoughDataUrl:'" + cases[i][0] + "',uninstallNotificationDays:" + i + "}")));
            Intent opened = awaitStarted();
            assertEquals(cases[i][0], cases[i][1], opened.getDataString());
            assertEquals(cases[i][0], cases[i][2], opened.getComponent() == null ? null : opened.getComponent().flattenToString());
            // The job may be scheduled after the survey opens, so it is polled.
            await(() -> jobs.getPendingJob(4) != null);
            assertEquals(TimeUnit.DAYS.toMillis(i), jobs.getPendingJob(4).getMinLatencyMillis());
        }
    }
}
