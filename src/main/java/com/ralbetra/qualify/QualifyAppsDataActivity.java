package com.ralbetra.qualify;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.database.QualifyRepository;
import com.ralbetra.qualify.database.entity.AppUsageEntry;
import com.ralbetra.qualify.database.entity.InstalledApp;
import com.ralbetra.qualify.database.entity.UsageSummary;
import com.ralbetra.qualify.util.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Collects the usage data that the qualification criteria read back, then returns to
 * QualifyActivity to evaluate them.
 */
public class QualifyAppsDataActivity extends AppCompatActivity {

    @Inject
    HttpClient httpClient;
    @Inject
    AnalyticsTracker analytics;
    @Inject
    PreferenceStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_sync);
        ((QualifyApplication) getApplicationContext()).getAppComponent().inject(this);

        // Many usage queries and database writes, so they run off the main thread.
        AsyncTask.execute(this::collectUsage);
    }

    /**
     * Rebuilds the three usage tables from the last 7 and 30 days, then hands the study back to
     * QualifyActivity. It runs on a background thread, so it must not touch views.
     */
    private void collectUsage() {
        QualifyRepository repository = new QualifyRepository(this);
        UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        long weekAgo = now - TimeUnit.DAYS.toMillis(7);

        // Each run replaces the previous one. Without clearing, rows from an earlier run would
        // stay beside the new ones.
        repository.clearUsageSummaries();
        repository.clearAppUsageEntries();
        repository.clearApps();

        repository.insertUsageSummaries(readUses(usm.queryEvents(weekAgo, now)));

        List<AppUsageEntry> weekly = new ArrayList<>();
        // The query can return several buckets per package; once merged, each package gets exactly
        // one row.
        for (UsageStats stats : totalsByPackage(usm.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, weekAgo, now))) {
            AppUsageEntry entry = new AppUsageEntry();
            entry.setName(stats.getPackageName());
            // Milliseconds are stored as whole seconds, truncated: 900500 ms becomes 900.
            entry.setCount((int) (stats.getTotalTimeInForeground() / 1000));
            entry.setTimestamp(stats.getFirstTimeStamp());
            weekly.add(entry);
        }
        repository.insertAppUsageEntries(weekly);

        List<InstalledApp> monthly = new ArrayList<>();
        // A month here is a fixed 30 days, not a calendar month.
        long monthAgo = now - TimeUnit.DAYS.toMillis(30);
        for (UsageStats stats : totalsByPackage(usm.queryUsageStats(UsageStatsManager.INTERVAL_MONTHLY, monthAgo, now))) {
            InstalledApp app = new InstalledApp();
            app.setName(stats.getPackageName());
            app.setCount((int) (stats.getTotalTimeInForeground() / 1000));
            app.setTimestamp(stats.getFirstTimeStamp());
            monthly.add(app);
        }
        repository.insertApps(monthly);

        Intent intent = new Intent(getApplicationContext(), QualifyActivity.class);
        // The study is passed back as it came; app_data_run marks that the usage data is now in
        // place.
        intent.putExtra("DataModel", getIntent().getSerializableExtra("DataModel"));
        intent.putExtra("app_data_run", true);
        // CLEAR_TOP returns to a QualifyActivity already in the task and drops the screens above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * One row per use: an app's ACTIVITY_RESUMED up to its next ACTIVITY_PAUSED, in seconds.
     */
    private List<UsageSummary> readUses(UsageEvents events) {
        // Holds the latest resume time per package. A second resume before a pause replaces the
        // first, and a pause without an open resume is skipped. A resume never paused before the
        // end gives no row, and other event types are ignored.
        Map<String, Long> resumedAt = new HashMap<>();
        List<UsageSummary> uses = new ArrayList<>();
        while (events.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                resumedAt.put(event.getPackageName(), event.getTimeStamp());
            } else if (event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED
                    && resumedAt.containsKey(event.getPackageName())) {
                long start = resumedAt.remove(event.getPackageName());
                UsageSummary use = new UsageSummary();
                use.setName(event.getPackageName());
                // Truncated to seconds: resumed at 10:00:00.000 and paused at 10:05:00.900 gives
                // 300.
                use.setCount((int) ((event.getTimeStamp() - start) / 1000));
                use.setStart(start);
                // Local midnight of the start, so uses on the same day share one value.
                use.setStartTimeMid(startOfDay(start));
                use.setStartDate(AppHelper.formatDate(start));
                uses.add(use);
            }
        }
        return uses;
    }

    /**
     * The stats come in buckets; each package's buckets are added into one.
     */
    private List<UsageStats> totalsByPackage(List<UsageStats> buckets) {
        Map<String, UsageStats> totals = new HashMap<>();
        for (UsageStats bucket : buckets) {
            UsageStats total = totals.get(bucket.getPackageName());
            if (total == null) {
                // A copy, so adding later buckets leaves the queried ones as they were.
                totals.put(bucket.getPackageName(), new UsageStats(bucket));
            } else {
                total.add(bucket);
            }
        }
        // In no particular order.
        return new ArrayList<>(totals.values());
    }

    /**
     * Midnight, in the default time zone, of the day holding the given instant.
     */
    private long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
