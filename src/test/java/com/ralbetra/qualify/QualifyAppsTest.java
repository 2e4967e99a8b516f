package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.ralbetra.qualify.database.QualifyRepository;
import com.ralbetra.qualify.database.entity.UsageSummary;
import com.ralbetra.qualify.model.QualifyResponseModel;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager;

public class QualifyAppsTest extends AppTest {

    /**
     * Minimal study passed as DataModel; the forwarded copy is compared against it below.
     */
    private final QualifyResponseModel study = new Gson().fromJson(
            "{\"logo\":\"\",\"qualify\":{\"display\":{\"skipPermissions\":true}}}", QualifyResponseModel.class);

    /**
     * Sets the usage-stats operation for this app's own uid and package, which decides whether the
     * screen forwards.
     */
    private void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void permissionScreenForwardsOnlyOnceUsageAccessIsGranted() throws Exception {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        Intent intent = new Intent(app, QualifyAppsTrackingPermissionActivity.class).putExtra("DataModel", study);
        ActivityController<QualifyAppsTrackingPermissionActivity> screen =
                Robolectric.buildActivity(QualifyAppsTrackingPermissionActivity.class, intent).setup();

        screen.get().findViewById(R.id.btnEnable).performClick();
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Coming back while access is still ignored must start nothing.
        screen.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // Once access is allowed, resuming forwards to the data screen and finishes the permission
        // screen.
        screen.pause().resume();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(QualifyAppsDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(study.getLogo(), ((QualifyResponseModel) next.getSerializableExtra("DataModel")).getLogo());
        assertTrue(screen.get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("app_permission_provided")));
    }

    /**
     * Local time daysAgo days back at hour:minute with seconds and millis zeroed, e.g. at(2, 10,
     * 5) is two days ago at 10:05:00.000.
     */
    private static long at(int daysAgo, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void dataScreenFillsTheTablesTheCriteriaRead() throws Exception {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        String maps = "com.example.maps";
        // Two days ago: 5 + 10 minutes in 2 uses, 900 s; one day ago: 2 minutes in 1 use, 120 s;
        // totals 3 uses and 1020 s.
        usage.addEvent(maps, at(2, 10, 0), UsageEvents.Event.ACTIVITY_RESUMED);
        usage.addEvent(maps, at(2, 10, 5), UsageEvents.Event.ACTIVITY_PAUSED);
        usage.addEvent(maps, at(2, 14, 0), UsageEvents.Event.ACTIVITY_RESUMED);
        usage.addEvent(maps, at(2, 14, 10), UsageEvents.Event.ACTIVITY_PAUSED);
        usage.addEvent(maps, at(1, 9, 0), UsageEvents.Event.ACTIVITY_RESUMED);
        usage.addEvent(maps, at(1, 9, 2), UsageEvents.Event.ACTIVITY_PAUSED);
        long now = System.currentTimeMillis();
        // Weekly foreground 1 020 000 ms and monthly 5 000 000 ms are read back in seconds as 1020
        // and 5000.
        usage.addUsageStats(UsageStatsManager.INTERVAL_WEEKLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(maps).setFirstTimeStamp(now - TimeUnit.DAYS.toMillis(6)).setLastTimeStamp(now - 1000)
                .setTotalTimeInForeground(1_020_000).build());
        usage.addUsageStats(UsageStatsManager.INTERVAL_MONTHLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(maps).setFirstTimeStamp(now - TimeUnit.DAYS.toMillis(20)).setLastTimeStamp(now - 1000)
                .setTotalTimeInForeground(5_000_000).build());

        Robolectric.buildActivity(QualifyAppsDataActivity.class,
                new Intent(app, QualifyAppsDataActivity.class).putExtra("DataModel", study)).setup();
        Intent next = awaitStarted();
        assertEquals(QualifyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("app_data_run", false));

        QualifyRepository repository = new QualifyRepository(app);
        String[] apps = {maps};
        long weekAgo = now - TimeUnit.DAYS.toMillis(7);
        List<UsageSummary> usesPerDay = repository.getTimesUsedPerDay(weekAgo, now, apps);
        List<UsageSummary> secondsPerDay = repository.getTimeUsedPerDay(weekAgo, now, apps);
        // Days come back oldest first: index 0 is two days ago.
        assertEquals(2, usesPerDay.size());
        assertEquals(2, usesPerDay.get(0).getCount());
        assertEquals(1, usesPerDay.get(1).getCount());
        assertEquals(900, secondsPerDay.get(0).getCount());
        assertEquals(120, secondsPerDay.get(1).getCount());
        assertEquals(3, repository.getTotalTimesUsed(weekAgo, now, apps).get(0).getCount());
        assertEquals(1020, repository.getTotalTimeUsed(weekAgo, now, apps).get(0).getCount());
        assertEquals(1020, repository.getAppUsageEntries(apps).get(0).getCount());
        assertEquals(5000, repository.getInstalledApps(apps).get(0).getCount());
    }
}
