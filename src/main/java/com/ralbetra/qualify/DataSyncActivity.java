package com.ralbetra.qualify;

import android.annotation.SuppressLint;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;
import com.ralbetra.qualify.model.InstalledAppsModel;
import com.ralbetra.qualify.model.SnapshotResponseModel;
import com.ralbetra.qualify.model.UseSnapShotBodyModel;
import com.ralbetra.qualify.model.UseSnapshotCounts;
import com.ralbetra.qualify.model.UseSnapshotModel;
import com.ralbetra.qualify.util.AppHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSyncActivity extends AppCompatActivity {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json");
    private static final MediaType CSV_TYPE = MediaType.parse("text/csv");
    @Inject PreferenceStore preferences;
    @Inject HttpClient apiClient;
    @Inject AnalyticsTracker eventLogger;

    private List<UsageEvents.Event> usageEvents = new ArrayList<>();
    private List<InstalledAppsModel> installedApps = new ArrayList<>();
    private List<UsageRecord> dailySummaries = new ArrayList<>();
    private List<UsageRecord> weeklySummaries = new ArrayList<>();
    private List<UsageRecord> monthlySummaries = new ArrayList<>();
    private List<UsageRecord> yearlySummaries = new ArrayList<>();

    private String androidId;

    private SnapshotResponseModel snapshotModel;
    private Set<TimeSpan> timeSpans;
    private Set<UsageRecord> usageRecords;

    private boolean resultReady;
    public static boolean useSecondFail = false;
    private String redirectUrl;
    private String uploadUrl;
    private String format;
    private String randomId;

    @SuppressLint("HardwareIds")
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_sync);
        ((QualifyApplication) getApplicationContext()).getAppComponent().inject(this);

        snapshotModel = (SnapshotResponseModel) getIntent().getSerializableExtra("DataModel");

        boolean reta = snapshotModel.getSnapshot().getInputUrl().isReta();
        boolean retb = snapshotModel.getSnapshot().getInputUrl().isRetb();
        boolean rew = snapshotModel.getSnapshot().getInputUrl().isRew();
        boolean st = snapshotModel.getSnapshot().getInputUrl().isSt();

        snapshotModel.getSnapshot().getRedirects()
                .setUninstallUrl(AppHelper.fillPlaceholders(snapshotModel.getSnapshot().getRedirects().getUninstallUrl(), preferences, reta, rew, st, retb));
        snapshotModel.getSnapshot().getRedirects()
                .setNotEnoughDataUrl(AppHelper.fillPlaceholders(snapshotModel.getSnapshot().getRedirects().getNotEnoughDataUrl(), preferences, reta, rew, st, retb));

        redirectUrl = snapshotModel.getSnapshot().getRedirects().getUninstallUrl();
        uploadUrl = snapshotModel.getUploadUrl();
        format = snapshotModel.getSnapshot().getStorage().getFormat();
        // A per-run identifier between 1000000 and 9999999 inclusive, sent as DeviceId in every
        // row and in the usage report.
        randomId = String.valueOf(new Random().nextInt(9000000) + 1000000);

        String[] freqs = snapshotModel.getSnapshot().getData().getAppUsageSummaryDaysAggregation();
        double[] days = snapshotModel.getSnapshot().getData().getAppUsageSummaryDays();
        double hourlyDays = snapshotModel.getSnapshot().getData().getAppUsageDays();

        // The fractional part of the configured hourly days is dropped here. For example, 2.9
        // gives 2 days.
        long hourlyFrom = System.currentTimeMillis() - TimeUnit.DAYS.toMillis((int) hourlyDays);
        long to = System.currentTimeMillis();
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // These flags are written before any payload is built, because buildCsv and buildJson read
        // them back from preferences.
        preferences.putBoolean("apps", snapshotModel.getSnapshot().getData().isAppInstalls());
        preferences.putBoolean("os", snapshotModel.getSnapshot().getData().getGeneral().isOs());
        preferences.putBoolean("model", snapshotModel.getSnapshot().getData().getGeneral().isModel());
        preferences.putBoolean("carrier", snapshotModel.getSnapshot().getData().getGeneral().isCarrier());
        preferences.putBoolean("dId", snapshotModel.getSnapshot().getData().getGeneral().isdId());

        // When there are too few apps, nothing is collected or uploaded. Only the usage report is
        // sent, with the not-enough-data redirect.
        if (hasTooFewApps()) {
            redirectUrl = snapshotModel.getSnapshot().getRedirects().getNotEnoughDataUrl();
            onUploadResult(true, "notEnoughData");
        } else {
            // Collection runs off the main thread because it issues many usage stats queries, one
            // per interval across the requested days.
            AsyncTask.execute(() -> collectAndUpload(freqs, days, to, hourlyFrom));
        }
    }

    @Override protected void onResume() {
        // Results from the background upload set resultReady. The result screen opens on the next
        // resume, and the flag is cleared first so it opens only once.
        if (resultReady) {
            resultReady = false;
            Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onResume();
    }

    /**
     * Back is ignored so the user cannot leave while collection and upload are running.
     */
    @Override public void onBackPressed() {
        // do nothing
    }

    /**
     * Months and years are fixed at 30 and 365 days, not calendar lengths. Unknown values fall
     * back to one day.
     */
    private long intervalMillis(String freq) {
        switch (freq) {
            case "hourly":
                return TimeUnit.HOURS.toMillis(1);
            case "daily":
                return TimeUnit.DAYS.toMillis(1);
            case "weekly":
                return TimeUnit.DAYS.toMillis(7);
            case "monthly":
                return TimeUnit.DAYS.toMillis(30);
            case "yearly":
                return TimeUnit.DAYS.toMillis(365);
            default:
                return TimeUnit.DAYS.toMillis(1);
        }
    }

    /**
     * "hourly" and unknown values map to INTERVAL_BEST, which lets the system pick the bucket
     * size.
     */
    private int intervalIndex(String freq) {
        switch (freq) {
            case "daily":
                return UsageStatsManager.INTERVAL_DAILY;
            case "weekly":
                return UsageStatsManager.INTERVAL_WEEKLY;
            case "monthly":
                return UsageStatsManager.INTERVAL_MONTHLY;
            case "yearly":
                return UsageStatsManager.INTERVAL_YEARLY;
            default:
                return UsageStatsManager.INTERVAL_BEST;
        }
    }

    private String buildCsv() {
        try {
            StringBuilder dataCsv = new StringBuilder();

            // snapshot details

            dataCsv.append("Summary").append(System.lineSeparator());
            dataCsv.append("OrgId").append(",");
            dataCsv.append("ParticipantId").append(",");

            dataCsv.append("PhoneModel").append(",");
            dataCsv.append("PhoneManufacturer").append(",");
            dataCsv.append("PhoneCarrier").append(",");
            dataCsv.append("PhoneOS").append(",");
            dataCsv.append("AndroidDeviceId").append(",");
            dataCsv.append("DeviceId").append(",");

            dataCsv.append("AcceptedDate").append(",");
            dataCsv.append("SnapshotInstalledDate").append(",");

            dataCsv.append("CountOfApps").append(",");
            dataCsv.append("CountOfDailyAggregation").append(",");
            dataCsv.append("CountOfWeeklyAggregation").append(",");
            dataCsv.append("CountOfMonthlyAggregation").append(",");
            dataCsv.append("CountOfYearlyAggregation");

            dataCsv.append(System.lineSeparator());

            dataCsv.append(preferences.getString("orgId")).append(",");
            dataCsv.append(preferences.getString("partId")).append(",");

            // Blanks are still written when a field is turned off, so every row keeps the same
            // column count as the header.
            if (preferences.getBoolean("model")) {
                dataCsv.append(getModel()).append(",");
                dataCsv.append(getManufacturer());
            } else {
                dataCsv.append("").append(",");
                dataCsv.append("");
            }
            dataCsv.append(",");

            if (preferences.getBoolean("carrier")) {
                dataCsv.append(getCarrierName());
            } else dataCsv.append("");
            dataCsv.append(",");

            if (preferences.getBoolean("os")) {
                dataCsv.append(getOsVersion());
            } else dataCsv.append("");
            dataCsv.append(",");

            if (preferences.getBoolean("dId")) {
                dataCsv.append(androidId);
            } else dataCsv.append("");
            dataCsv.append(",");

            dataCsv.append(randomId).append(",");
            dataCsv.append(AppHelper.formatDate(System.currentTimeMillis())).append(",");
            dataCsv.append(AppHelper.formatDate(AppHelper.getInstallTime(this, getPackageName()))).append(",");
            dataCsv.append(installedApps.size()).append(",");
            dataCsv.append(dailySummaries.size()).append(",");
            dataCsv.append(weeklySummaries.size()).append(",");
            dataCsv.append(monthlySummaries.size()).append(",");
            dataCsv.append(yearlySummaries.size());
            dataCsv.append(System.lineSeparator());
            dataCsv.append(System.lineSeparator());

            // installed apps

            dataCsv.append("App Installs").append(System.lineSeparator());
            dataCsv.append("OrgId").append(",");
            dataCsv.append("ParticipantId").append(",");
            dataCsv.append("DeviceId").append(",");
            dataCsv.append("AppName").append(",");
            dataCsv.append("AppPackageName").append(",");
            dataCsv.append("AppVersion").append(",");
            dataCsv.append("InstalledDate").append(System.lineSeparator());

            // if apps to be sent
            if (preferences.getBoolean("apps")) {
                for (InstalledAppsModel model : installedApps) {
                    dataCsv.append(preferences.getString("orgId")).append(",");
                    dataCsv.append(preferences.getString("partId")).append(",");
                    dataCsv.append(randomId).append(",");
                    dataCsv.append(model.getAppName()).append(",");
                    dataCsv.append(model.getPackageName()).append(",");
                    dataCsv.append(model.getAppVersion()).append(",");
                    dataCsv.append(AppHelper.formatDate(AppHelper.getInstallTime(this, model.getPackageName())));
                    dataCsv.append(System.lineSeparator());
                }
            } else {
                dataCsv.append(preferences.getString("orgId")).append(",");
                dataCsv.append(preferences.getString("partId")).append(",");
                dataCsv.append(randomId).append(",");
                dataCsv.append("").append(",");
                dataCsv.append("").append(",");
                dataCsv.append("");
                dataCsv.append(System.lineSeparator());
            }

            dataCsv.append(System.lineSeparator());

            // usage events

            dataCsv.append("Detailed App Usage").append(System.lineSeparator());
            dataCsv.append("OrgId").append(",");
            dataCsv.append("ParticipantId").append(",");
            dataCsv.append("DeviceId").append(",");
            dataCsv.append("AppPackageName").append(",");
            dataCsv.append("AppName").append(",");
            dataCsv.append("EventType").append(",");
            dataCsv.append("TimeStamp").append(",");
            dataCsv.append("ActivityInfo").append(System.lineSeparator());

            for (UsageEvents.Event event : usageEvents) {

                dataCsv.append(preferences.getString("orgId")).append(",");
                dataCsv.append(preferences.getString("partId")).append(",");
                dataCsv.append(randomId).append(",");
                dataCsv.append(event.getPackageName()).append(",");
                // Values are joined without quoting. Labels have newlines replaced, but a comma in
                // a label or class name adds an extra column.
                dataCsv.append(getAppLabel(event.getPackageName())).append(",");
                dataCsv.append(event.getEventType()).append(",");
                dataCsv.append(AppHelper.formatDate(event.getTimeStamp())).append(",");
                dataCsv.append(event.getClassName());
                dataCsv.append(System.lineSeparator());
            }

            // aggregated daily

            if (dailySummaries.size() > 0) {
                dataCsv.append(System.lineSeparator());
                dataCsv.append("Summary App Usage Daily").append(System.lineSeparator());
                dataCsv.append("OrgId").append(",");
                dataCsv.append("ParticipantId").append(",");
                dataCsv.append("DeviceId").append(",");
                dataCsv.append("AppPackageName").append(",");
                dataCsv.append("AppName").append(",");
                dataCsv.append("StartDate").append(",");
                dataCsv.append("EndDate").append(",");
                dataCsv.append("LifeTime").append(",");
                dataCsv.append("LastUsedDate").append(System.lineSeparator());

                for (UsageRecord agg : dailySummaries) {
                    dataCsv.append(preferences.getString("orgId")).append(",");
                    dataCsv.append(preferences.getString("partId")).append(",");
                    dataCsv.append(randomId).append(",");
                    dataCsv.append(agg.packageName).append(",");
                    dataCsv.append(agg.appName).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.startTime)).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.endTime)).append(",");
                    dataCsv.append(agg.lifeTime).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.lastTimeUsed));
                    dataCsv.append(System.lineSeparator());
                }
            }

            // aggregated weekly

            if (weeklySummaries.size() > 0) {
                dataCsv.append(System.lineSeparator());
                dataCsv.append("Summary App Usage Weekly").append(System.lineSeparator());
                dataCsv.append("OrgId").append(",");
                dataCsv.append("ParticipantId").append(",");
                dataCsv.append("DeviceId").append(",");
                dataCsv.append("AppPackageName").append(",");
                dataCsv.append("AppName").append(",");
                dataCsv.append("StartDate").append(",");
                dataCsv.append("EndDate").append(",");
                dataCsv.append("LifeTime").append(",");
                dataCsv.append("LastUsedDate").append(System.lineSeparator());

                for (UsageRecord agg : weeklySummaries) {
                    dataCsv.append(preferences.getString("orgId")).append(",");
                    dataCsv.append(preferences.getString("partId")).append(",");
                    dataCsv.append(randomId).append(",");
                    dataCsv.append(agg.packageName).append(",");
                    dataCsv.append(agg.appName).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.startTime)).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.endTime)).append(",");
                    dataCsv.append(agg.lifeTime).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.lastTimeUsed));
                    dataCsv.append(System.lineSeparator());
                }
            }

            // aggregated monthly

            if (monthlySummaries.size() > 0) {
                dataCsv.append(System.lineSeparator());
                dataCsv.append("Summary App Usage Monthly").append(System.lineSeparator());
                dataCsv.append("OrgId").append(",");
                dataCsv.append("ParticipantId").append(",");
                dataCsv.append("DeviceId").append(",");
                dataCsv.append("AppPackageName").append(",");
                dataCsv.append("AppName").append(",");
                dataCsv.append("StartDate").append(",");
                dataCsv.append("EndDate").append(",");
                dataCsv.append("LifeTime").append(",");
                dataCsv.append("LastUsedDate").append(System.lineSeparator());

                for (UsageRecord agg : monthlySummaries) {
                    dataCsv.append(preferences.getString("orgId")).append(",");
                    dataCsv.append(preferences.getString("partId")).append(",");
                    dataCsv.append(randomId).append(",");
                    dataCsv.append(agg.packageName).append(",");
                    dataCsv.append(agg.appName).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.startTime)).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.endTime)).append(",");
                    dataCsv.append(agg.lifeTime).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.lastTimeUsed));
                    dataCsv.append(System.lineSeparator());
                }
            }

            // aggregated yearly

            if (yearlySummaries.size() > 0) {
                dataCsv.append(System.lineSeparator());
                dataCsv.append("Summary App Usage Yearly").append(System.lineSeparator());
                dataCsv.append("OrgId").append(",");
                dataCsv.append("ParticipantId").append(",");
                dataCsv.append("DeviceId").append(",");
                dataCsv.append("AppPackageName").append(",");
                dataCsv.append("AppName").append(",");
                dataCsv.append("StartDate").append(",");
                dataCsv.append("EndDate").append(",");
                dataCsv.append("LifeTime").append(",");
                dataCsv.append("LastUsedDate").append(System.lineSeparator());

                for (UsageRecord agg : yearlySummaries) {
                    dataCsv.append(preferences.getString("orgId")).append(",");
                    dataCsv.append(preferences.getString("partId")).append(",");
                    dataCsv.append(randomId).append(",");
                    dataCsv.append(agg.packageName).append(",");
                    dataCsv.append(agg.appName).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.startTime)).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.endTime)).append(",");
                    dataCsv.append(agg.lifeTime).append(",");
                    dataCsv.append(AppHelper.formatDate(agg.lastTimeUsed));
                    dataCsv.append(System.lineSeparator());
                }
            }

            return dataCsv.toString();
        } catch (Exception e) {
            // do nothing
            return null;
        }
    }

    private String buildJson() {

        try {
            JSONObject file = new JSONObject();

            file.accumulate("OrgId", preferences.getString("orgId"));
            file.accumulate("ParticipantId", preferences.getString("partId"));

            if (preferences.getBoolean("model")) {
                file.accumulate("PhoneModel", getModel());
                file.accumulate("PhoneManufacturer", getManufacturer());
            } else {
                file.accumulate("PhoneModel", "");
                file.accumulate("PhoneManufacturer", "");
            }

            if (preferences.getBoolean("carrier")) {
                file.accumulate("PhoneCarrier", getCarrierName());
            } else file.accumulate("PhoneCarrier", "");

            if (preferences.getBoolean("os")) {
                file.accumulate("PhoneOS", getOsVersion());
            } else file.accumulate("PhoneOS", "");

            if (preferences.getBoolean("dId")) {
                file.accumulate("AndroidDeviceId", androidId);
            } else file.accumulate("AndroidDeviceId", "");

            file.accumulate("DeviceId", randomId);
            file.accumulate("AcceptedDate", AppHelper.formatDate(System.currentTimeMillis()));
            file.accumulate("SnapshotInstalledDate", AppHelper.formatDate(AppHelper.getInstallTime(this, getPackageName())));

            // if apps to be sent
            if (preferences.getBoolean("apps")) {
                file.accumulate("CountOfApps", installedApps.size());
            }

            JSONArray apps = new JSONArray();

            // if apps to be sent
            if (preferences.getBoolean("apps")) {
                for (InstalledAppsModel model : installedApps) {
                    JSONObject app = new JSONObject();
                    app.accumulate("AppName", model.getAppName());
                    app.accumulate("AppPackageName", model.getPackageName());
                    app.accumulate("AppVersion", model.getAppVersion());
                    app.accumulate("OrgId", preferences.getString("orgId"));
                    app.accumulate("ParticipantId", preferences.getString("partId"));
                    app.accumulate("DeviceId", randomId);
                    app.accumulate("InstalledDate", AppHelper.formatDate(AppHelper.getInstallTime(this, model.getPackageName())));
                    apps.put(app);
                }
            } else {
                JSONObject app = new JSONObject();
                app.accumulate("AppName", "");
                app.accumulate("AppPackageName", "");
                app.accumulate("ParticipantId", preferences.getString("partId"));
                app.accumulate("DeviceId", randomId);
                app.accumulate("InstalledDate", "");
                apps.put(app);
            }

            JSONArray stats = new JSONArray();
            for (UsageEvents.Event event : usageEvents) {
                JSONObject stat = new JSONObject();
                stat.accumulate("OrgId", preferences.getString("orgId"));
                stat.accumulate("ParticipantId", preferences.getString("partId"));
                stat.accumulate("DeviceId", randomId);
                stat.accumulate("AppPackageName", event.getPackageName());
                stat.accumulate("AppName", getAppLabel(event.getPackageName()));
                stat.accumulate("EventType", event.getEventType());
                stat.accumulate("TimeStamp", AppHelper.formatDate(event.getTimeStamp()));
                stat.accumulate("ActivityInfo", event.getClassName());

                stats.put(stat);
            }

            if (dailySummaries.size() > 0) {
                JSONArray summaries = new JSONArray();
                for (UsageRecord record : dailySummaries) {
                    JSONObject summary = new JSONObject();
                    summary.accumulate("OrgId", preferences.getString("orgId"));
                    summary.accumulate("ParticipantId", preferences.getString("partId"));
                    summary.accumulate("DeviceId", randomId);
                    summary.accumulate("AppPackageName", record.packageName);
                    summary.accumulate("AppName", record.appName);
                    summary.accumulate("StartDate", AppHelper.formatDate(record.startTime));
                    summary.accumulate("EndDate", AppHelper.formatDate(record.endTime));
                    summary.accumulate("LifeTime", record.lifeTime);
                    summary.accumulate("LastUsedDate", AppHelper.formatDate(record.lastTimeUsed));
                    summaries.put(summary);
                }
                file.accumulate("AggregatedUsageStatsDaily", summaries);
            }

            if (weeklySummaries.size() > 0) {
                JSONArray summaries = new JSONArray();
                for (UsageRecord record : weeklySummaries) {
                    JSONObject summary = new JSONObject();
                    summary.accumulate("OrgId", preferences.getString("orgId"));
                    summary.accumulate("ParticipantId", preferences.getString("partId"));
                    summary.accumulate("DeviceId", randomId);
                    summary.accumulate("AppPackageName", record.packageName);
                    summary.accumulate("AppName", record.appName);
                    summary.accumulate("StartDate", AppHelper.formatDate(record.startTime));
                    summary.accumulate("EndDate", AppHelper.formatDate(record.endTime));
                    summary.accumulate("LifeTime", record.lifeTime);
                    summary.accumulate("LastUsedDate", AppHelper.formatDate(record.lastTimeUsed));
                    summaries.put(summary);
                }
                file.accumulate("AggregatedUsageStatsWeekly", summaries);
            }

            if (monthlySummaries.size() > 0) {
                JSONArray summaries = new JSONArray();
                for (UsageRecord record : monthlySummaries) {
                    JSONObject summary = new JSONObject();
                    summary.accumulate("OrgId", preferences.getString("orgId"));
                    summary.accumulate("ParticipantId", preferences.getString("partId"));
                    summary.accumulate("DeviceId", randomId);
                    summary.accumulate("AppPackageName", record.packageName);
                    summary.accumulate("AppName", record.appName);
                    summary.accumulate("StartDate", AppHelper.formatDate(record.startTime));
                    summary.accumulate("EndDate", AppHelper.formatDate(record.endTime));
                    summary.accumulate("LifeTime", record.lifeTime);
                    summary.accumulate("LastUsedDate", AppHelper.formatDate(record.lastTimeUsed));
                    summaries.put(summary);
                }
                file.accumulate("AggregatedUsageStatsMonthly", summaries);
            }

            if (yearlySummaries.size() > 0) {
                JSONArray summaries = new JSONArray();
                for (UsageRecord record : yearlySummaries) {
                    JSONObject summary = new JSONObject();
                    summary.accumulate("OrgId", preferences.getString("orgId"));
                    summary.accumulate("ParticipantId", preferences.getString("partId"));
                    summary.accumulate("DeviceId", randomId);
                    summary.accumulate("AppPackageName", record.packageName);
                    summary.accumulate("AppName", record.appName);
                    summary.accumulate("StartDate", AppHelper.formatDate(record.startTime));
                    summary.accumulate("EndDate", AppHelper.formatDate(record.endTime));
                    summary.accumulate("LifeTime", record.lifeTime);
                    summary.accumulate("LastUsedDate", AppHelper.formatDate(record.lastTimeUsed));
                    summaries.put(summary);
                }
                file.accumulate("AggregatedUsageStatsYearly", summaries);
            }

            file.accumulate("InstalledApps", apps);
            file.accumulate("UsageStats", stats);

            return file.toString();
        }
        catch (Exception e)
        {
            // do nothing
            return null;
        }
    }

    /**
     * Turns the raw usageRecords and timeSpans from the latest collectUsageStats call into per-app
     * totals, then appends them to the list for the given frequency. An unknown frequency discards
     * the result.
     */
    private void aggregateSummaries(String summaryFrequency) {
        long summaryFrequencyMs = intervalMillis(summaryFrequency);

        List<TimeSpan> tempTimeSpans = new ArrayList<>(timeSpans);
        Collections.sort(tempTimeSpans, (ts1, ts2) -> Long.compare(ts1.start, ts2.start));
        List<TimeSpan> compressedTS = new ArrayList<>();
        int i = 0;
        for (TimeSpan time : tempTimeSpans) {
            TimeSpan timeSpan = new TimeSpan();
            // A span opens a new group when it ends at or after the current group's start plus one
            // interval. Otherwise it is folded into the current group, whose end moves out to the
            // span's end when that is later.
            // Spans are sorted by start first, so i always indexes the last group that was added.
            if (i == 0 || time.end >= compressedTS.get(i - 1).start + summaryFrequencyMs) {
                timeSpan.start = time.start;
                timeSpan.end = time.end;
                compressedTS.add(timeSpan);
                i++;
            } else compressedTS.get(i - 1).end = Math.max(compressedTS.get(i - 1).end, time.end);
        }
        // The last group is stretched to 23:59:59.999 local time on its end day, so records that
        // finish late that day still fall inside it.
        if (!compressedTS.isEmpty()) {
            TimeSpan lastTime = compressedTS.get(compressedTS.size() - 1);
            lastTime.end = endOfDay(lastTime.end);
        }

        // Each record takes the bounds of every group that fully contains it. Where groups
        // overlap, the last matching group wins, and a record that no group contains keeps its
        // query window from addUsageStats.
        for (TimeSpan timeSpan : compressedTS) {
            for (UsageRecord record : usageRecords) {
                if (record.firstTimeStamp >= timeSpan.start
                        && record.lastTimeStamp <= timeSpan.end) {
                    record.startTime = timeSpan.start;
                    record.endTime = timeSpan.end;
                }
            }
        }

        // The sort by package and then by first timestamp puts records for the same package and
        // group next to each other. The loop below merges only adjacent entries, so this ordering
        // is required.
        List<UsageRecord> tempUsageRecords = new ArrayList<>(usageRecords);
        Collections.sort(tempUsageRecords, (r1, r2) -> {
            int byPackage = r1.packageName.compareTo(r2.packageName);
            if (byPackage != 0) return byPackage;
            else return Long.compare(r1.firstTimeStamp, r2.firstTimeStamp);
        });
        List<UsageRecord> compressedUR = new ArrayList<>();
        int j = 0;
        for (UsageRecord record : tempUsageRecords) {
            // Records merge only when the package and the assigned startTime both match. Lifetimes
            // are added in seconds and the later lastTimeUsed is kept. The merge changes the first
            // record in place, and that object is also a member of usageRecords.
            if (j > 0 && compressedUR.get(j - 1).packageName.equals(record.packageName)
                    && compressedUR.get(j - 1).startTime == record.startTime) {
                compressedUR.get(j - 1).lifeTime += record.lifeTime;
                compressedUR.get(j - 1).lastTimeUsed = record.lastTimeUsed;
            } else {
                compressedUR.add(record);
                j++;
            }
        }

        List<UsageRecord> usageSummaries;
        switch (summaryFrequency) {
            case "daily":
                usageSummaries = dailySummaries;
                break;
            case "weekly":
                usageSummaries = weeklySummaries;
                break;
            case "monthly":
                usageSummaries = monthlySummaries;
                break;
            case "yearly":
                usageSummaries = yearlySummaries;
                break;
            // "hourly" and any other unknown frequency fall through to here, so nothing is stored
            // for them.
            default:
                return;
        }
        usageSummaries.addAll(compressedUR);
    }

    private String getAppLabel(String pkgName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInformation;
        try {
            applicationInformation = packageManager.getApplicationInfo(pkgName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInformation = null;
        }
        // Packages that are not installed, such as ones removed after an event, are labeled
        // "Unknown".
        return applicationInformation != null
                ? ((String) packageManager.getApplicationLabel(applicationInformation))
                .replace("\n", " ") : "Unknown";
    }

    private String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private String getModel() {
        return Build.MODEL;
    }

    private String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private String getCarrierName() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // "No value" stands in when telephony is unavailable or no operator name is reported.
        if (manager != null) {
            String carrierName = manager.getNetworkOperatorName();
            if (carrierName != null) {
                return carrierName;
            }
        }
        return "No value";
    }

    /**
     * Fills installedApps as a side effect, and both payloads and the usage counts read that list
     * later. Chrome is added by name, once, even when it is a system app.
     */
    private boolean hasTooFewApps() {

        PackageManager pm = getPackageManager();
        List<PackageInfo> pList = pm.getInstalledPackages(0);

        for (int i = 0; i < pList.size(); i++) {
            PackageInfo inf = pList.get(i);
            // Chrome is listed even when it is a system app
            if (inf.packageName.equals("com.android.chrome")) {
                InstalledAppsModel appModel = new InstalledAppsModel();
                appModel.setAppName("Chrome");
                appModel.setPackageName(inf.packageName);
                appModel.setAppVersion(inf.versionName);
                installedApps.add(appModel);
            }
            boolean isSystemPackage = (inf.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!isSystemPackage && !inf.packageName.equals("com.android.chrome")) {
                InstalledAppsModel appModel = new InstalledAppsModel();
                appModel.setAppName(inf.applicationInfo.loadLabel(getPackageManager()).toString().replace("\n", " "));
                appModel.setPackageName(inf.packageName);
                appModel.setAppVersion(inf.versionName);
                installedApps.add(appModel);
            }
        }

        // True when the non-system app count, plus Chrome, is below the server's minimum app
        // threshold.
        return (installedApps.size() < snapshotModel.getSnapshot().getThresholds().getMinApps());
    }

    /**
     * Resets usageRecords and timeSpans on each call. Each frequency therefore aggregates only its
     * own query results, and aggregateSummaries must run before the next call.
     */
    private void collectUsageStats(long from, long to, String frequency) {

        long frequencyMs = intervalMillis(frequency);
        int frequencyIndex = intervalIndex(frequency);

        usageRecords = new HashSet<>();
        timeSpans = new HashSet<>();

        // Cycles start just after midnight following `from`, because each query begins at
        // cycleFrom + 1. The partial first day is skipped, and the last cycle is clipped to `to`.
        long cycleTo = endOfDay(from);
        while (cycleTo < to) {
            long cycleFrom = cycleTo;
            cycleTo = cycleFrom + frequencyMs;
            if (cycleTo > to) {
                addUsageStats(cycleFrom + 1, to, frequencyIndex);
                break;
            }
            addUsageStats(cycleFrom + 1, cycleTo, frequencyIndex);
        }
    }

    private void collectHourlyEvents(long from, long to) {
        long frequencyMs = TimeUnit.HOURS.toMillis(1);

        // Unlike collectUsageStats, the last hour is not clipped to `to`, so the final query can
        // reach up to an hour past it.
        long cycleTo = endOfDay(from);
        while (cycleTo < to) {
            long cycleFrom = cycleTo;
            cycleTo = cycleFrom + frequencyMs;
            addUsageEvents(cycleFrom + 1, cycleTo);
        }
    }

    /**
     * Clearing redirectUrl means the usage report posted later in onUploadResult carries no
     * redirect after a failure.
     */
    private void openFailScreen() {

        redirectUrl = null;

        Intent intent;
        if (useSecondFail) intent = new Intent(getApplicationContext(),SecondFailActivity.class);
        else {
            intent = new Intent(getApplicationContext(),FirstFailActivity.class);
            intent.putExtra("DataModel", snapshotModel);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void collectAndUpload(String[] freqs, double[] days, long to, long hourlyFrom) {

        int i = 0;
        for (String freq : freqs) {
            // days is indexed in step with freqs, so it must be at least as long as freqs. The
            // fractional part of each day count is dropped.
            long daysMillis = TimeUnit.DAYS.toMillis((int) days[i]);
            collectUsageStats(System.currentTimeMillis() - daysMillis, to, freq);
            aggregateSummaries(freq);
            i++;
        }

        collectHourlyEvents(hourlyFrom, to);
        upload("uploaded");
    }

    private void showSuccess() {
        AppHelper.showTermsAcceptedToast(this);
    }

    private Call enqueueUpload(String url, String data, Callback callback) {
        byte[] stringData = data.getBytes(Charset.forName("UTF-8"));
        // The content type follows the same "json" substring test as buildPayload, so the body and
        // its header always agree.
        MediaType media = format.contains("json") ? JSON_TYPE : CSV_TYPE;
        RequestBody body = RequestBody.create(media, stringData);
        String deliveryType = snapshotModel.getSnapshot().getStorage().getDeliveryType();

        String headerTarget = snapshotModel.getSnapshot().getStorage().getHeaderTarget();
        String headerValue = snapshotModel.getSnapshot().getStorage().getHeaderValue();

        Request request;
        // The ACL header is added only for remote-file delivery with an "AWS" header target.
        if ("remoteFile".equals(deliveryType) && "AWS".equals(headerTarget)) {
            request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("x-amz-acl", headerValue)
                    .build();
        } else request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Call call = apiClient.newCall(request);
        call.enqueue(callback);

        return call;
    }

    /**
     * A millisecond interval from a usage stats bucket. As a set member it is deduplicated by its
     * start and end values.
     */
    private class TimeSpan {

        private long start;
        private long end;

        @Override public boolean equals(Object o) {
            if (o instanceof TimeSpan) {
                TimeSpan ts = (TimeSpan) o;
                return start == ts.start && end == ts.end;
            }
            return false;
        }

        @Override public int hashCode() {
            // Only the high 32 bits of end are mixed into the hash, so spans with the same start
            // collide often. This affects speed, not correctness.
            return (int) (start ^ (end >>> 32));
        }
    }

    /**
     * One app's usage for one stats bucket. startTime and endTime are the query window at first
     * and are later replaced by the bounds of the merged group, and lifeTime is in seconds.
     */
    private class UsageRecord {

        String packageName;
        String appName;
        long startTime;
        long endTime;
        long lifeTime;
        long lastTimeStamp;
        long firstTimeStamp;
        long lastTimeUsed;

        /**
         * Equality and hashing include lifeTime and the timestamps, so the HashSet drops only
         * records that are identical across overlapping queries. The hash uses just the high bits
         * of lastTimeStamp.
         */
        @Override public boolean equals(Object o) {
            if (o instanceof UsageRecord) {
                UsageRecord ur = (UsageRecord) o;
                return packageName.equals(ur.packageName) &&
                        firstTimeStamp == ur.firstTimeStamp &&
                        lastTimeStamp == ur.lastTimeStamp &&
                        lifeTime == ur.lifeTime;
            }
            return false;
        }

        @Override public int hashCode() {
            return (int) (firstTimeStamp ^ (lastTimeStamp >>> 32));
        }
    }

    private String buildPayload() {
        if (format.contains("json")) {
            return buildJson();
        } else {
            return buildCsv();
        }
    }

    private void addUsageStats(long from, long to, int interval) {

        UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);

        @SuppressLint("WrongConstant") List<UsageStats> stats = usm.queryUsageStats(interval, from, to);

        for (UsageStats usageStats : stats) {
            if (usageStats.getTotalTimeInForeground() > 0) {
                UsageRecord record = new UsageRecord();
                record.packageName = usageStats.getPackageName();
                record.appName = getAppLabel(usageStats.getPackageName());
                record.startTime = from;
                record.endTime = to;
                // The lifetime is stored in whole seconds, for example 90500 ms becomes 90.
                record.lifeTime = usageStats.getTotalTimeInForeground() / 1000;
                record.lastTimeStamp = usageStats.getLastTimeStamp();
                record.firstTimeStamp = usageStats.getFirstTimeStamp();
                record.lastTimeUsed = usageStats.getLastTimeUsed();
                usageRecords.add(record);

                TimeSpan timeSpan = new TimeSpan();
                timeSpan.start = usageStats.getFirstTimeStamp();
                timeSpan.end = usageStats.getLastTimeStamp();
                timeSpans.add(timeSpan);
            }
        }
    }

    private void addUsageEvents(long from, long to) {

        UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);

        UsageEvents events = usm.queryEvents(from, to);

        while (events.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            // Only resumed and paused activity events are kept. A new Event object is made on each
            // pass because getNextEvent fills the instance it is given.
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED ||
                    event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                this.usageEvents.add(event);
            }
        }
    }

    /**
     * Uses the device's default time zone, so day boundaries follow the local clock.
     */
    private long endOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    private void upload(final String result) {
        enqueueUpload(uploadUrl, buildPayload(), new Callback() {
            @Override
            public void onResponse(Call call, Response response){
                // Called on the HTTP callback thread, so onUploadResult switches to the UI thread
                // for the success dialog.
                onUploadResult(response.isSuccessful(), result);
                response.close();
            }

            // On a network failure only the fail screen opens, and no usage report is posted.
            @Override public void onFailure(Call call, IOException e) {
                openFailScreen();
                e.printStackTrace();
            }
        });
    }

    private void onUploadResult(boolean isSuccessful, String result) {

        // Build the snapshot usage report
        UseSnapshotModel dataModel = new UseSnapshotModel();
        UseSnapshotCounts counts = new UseSnapshotCounts();
        counts.setApp(installedApps.size());
        counts.setUsage(usageEvents.size());
        counts.setUsageSummaryDaily(dailySummaries.size());
        counts.setUsageSummaryWeekly(weeklySummaries.size());
        counts.setUsageSummaryMonthly(monthlySummaries.size());
        counts.setUsageSummaryYearly(yearlySummaries.size());

        UseSnapShotBodyModel body = new UseSnapShotBodyModel();

        body.setOrgId(preferences.getString("orgId"));
        body.setParticipantId(preferences.getString("partId"));
        body.setCreatedDate(AppHelper.formatDate(System.currentTimeMillis()));
        body.setSource("android_" + getModel());
        body.setDeviceId(randomId);
        body.setInstalledDate(AppHelper.formatDate(AppHelper.getInstallTime(this, getPackageName())));
        body.setAcceptanceDate(AppHelper.formatDate(System.currentTimeMillis()));
        body.setCounts(counts);

        String deliveryDest = uploadUrl.split("\\?")[0];
        deliveryDest = new StringBuilder(deliveryDest).reverse().toString();
        deliveryDest = deliveryDest.split("//")[0];
        deliveryDest = new StringBuilder(deliveryDest).reverse().toString();

        body.setFileName(deliveryDest);

        // On success but offline, no result is set on the body, yet the report is still posted
        // below.
        if (isSuccessful) {
            if (AppHelper.isNetworkAvailable(this)) {
                resultReady = true;
                body.setResult(result);
                runOnUiThread(this::showSuccess);
            } else {
                runOnUiThread(() -> AppHelper.showNetworkDialog(this));
            }
        } else {
            body.setResult("error");
            openFailScreen();
        }

        dataModel.setBody(body);
        Gson gson = new Gson();
        AppHelper.logEvent(preferences, eventLogger, "data_uploaded");
        AppHelper.uploadStatistics(apiClient, preferences, eventLogger, this, redirectUrl, gson.toJson(dataModel),"https://snapshot-api.example/PROD/snapshot/use");
    }
}
