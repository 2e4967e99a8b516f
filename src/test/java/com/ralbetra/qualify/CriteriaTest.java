package com.ralbetra.qualify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;

import com.ralbetra.qualify.util.AppHelper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** Each criterion type against the device's data, one case a line: the criterion and the result it gives. */
public class CriteriaTest extends AppTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Each case gets a fresh run and posts one more result, so case i reads post i. The criterion
     * is the assertion message, so a failure names its case.
     */
    private void evaluate(String[][] cases) throws Exception {
        for (int i = 0; i < cases.length; i++) {
            accept(terms(study("criteria:[{" + cases[i][0]
                    + ",redirect:{onSuccess:'https://survey.example/q',onFail:'https://survey.example/u'}}]")));
            assertEquals(cases[i][0], cases[i][1], postedResult(i));
        }
    }


    @Test
    public void aBareDateParsesToItsMidnightUtcAndAnyOtherDateToZero() {
        // 1970-01-02 at 00:00 UTC is 86 400 000 ms, one DAY.
        assertEquals(DAY, AppHelper.parseDateToMillis("1970-01-02"));
        assertEquals(0L, AppHelper.parseDateToMillis(""));
    }

    @Test
    public void appInstallCountsTheListedAppsInstalledWithinTheDays() throws Exception {
        long now = System.currentTimeMillis();
        // com.old.app was installed 10 days ago and com.new.app one day ago, both checked against
        // daysChecked 5.
        install("com.old.app", now - 10 * DAY, null, 0);
        install("com.new.app", now - DAY, null, 0);
        // The upper-case name and the empty item between the commas still qualify with minApps 2.
        evaluate(new String[][] {
                {"type:'app_install',operator:'>',daysChecked:5,apps:'com.old.app'", "qualified/1"},
                {"type:'app_install',operator:'>',daysChecked:5,apps:'com.new.app'", "unqualified/1"},
                {"type:'app_install',operator:'<',daysChecked:5,apps:'com.new.app'", "qualified/1"},
                {"type:'app_install',operator:'<',daysChecked:5,apps:'com.old.app'", "unqualified/1"},
                {"type:'app_install',operator:'<',daysChecked:0,apps:'com.old.app'", "qualified/1"},
                {"type:'app_install',operator:'=',daysChecked:0,apps:'com.new.app'", "qualified/1"},
                {"type:'app_install',operator:'=',daysChecked:1,apps:'com.new.app'", "unqualified/1"},
                {"type:'app_install',operator:'>',daysChecked:0,apps:'com.absent.app'", "unqualified/1"},
                {"type:'app_install',operator:'>',daysChecked:0,apps:'COM.OLD.APP,,com.new.app',minApps:2", "qualified/1"},
                {"type:'app_install',operator:'>',daysChecked:5,apps:'com.old.app,com.new.app',minApps:2", "unqualified/1"},
                {"type:'unknown',apps:'com.old.app'", "unqualified/1"},
        });
    }

    @Test
    public void appUsageComparesTheCollectedUsageWithMinUsed() throws Exception {
        long now = System.currentTimeMillis();
        // Two days ago at 10 local time, so the uses at 10:00 and 11:00 fall on the same day.
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.setTimeInMillis(now - 2 * DAY);
        twoDaysAgo.set(Calendar.HOUR_OF_DAY, 10);
        long morning = twoDaysAgo.getTimeInMillis();
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        // Two days ago two uses of 300 s, two hours ago one of 200 s.
        for (long start : new long[] {morning, morning + 3600000, now - 7200000}) {
            usage.addEvent("com.example.maps", start, UsageEvents.Event.ACTIVITY_RESUMED);
            // The uses two days ago last 300 s each and the one two hours ago 200 s: 3 uses and
            // 800 s in all. With daysChecked:1 only the 200 s use lies in range.
            usage.addEvent("com.example.maps", start + (start == now - 7200000 ? 200000 : 300000), UsageEvents.Event.ACTIVITY_PAUSED);
        }
        // 900000 ms is 900 s and 3000000 ms is 3000 s, the minUsed bounds checked below.
        usage.addUsageStats(UsageStatsManager.INTERVAL_WEEKLY, UsageStatsBuilder.newBuilder().setPackageName("com.example.maps")
                .setFirstTimeStamp(now - 3 * DAY).setLastTimeStamp(now - 1000).setTotalTimeInForeground(900000).build());
        usage.addUsageStats(UsageStatsManager.INTERVAL_MONTHLY, UsageStatsBuilder.newBuilder().setPackageName("com.example.maps")
                .setFirstTimeStamp(now - 20 * DAY).setLastTimeStamp(now - 1000).setTotalTimeInForeground(3000000).build());
        // The data screen fills the tables. awaitStarted waits until it has handed over, so the
        // rows are written before any criterion runs.
        open(QualifyAppsDataActivity.class, new Intent(app, QualifyAppsDataActivity.class).putExtra("DataModel", study("")));
        awaitStarted();

        String maps = "type:'app_usage',apps:'com.example.maps',daysChecked:7,secondaryType:";
        evaluate(new String[][] {
                {maps + "'weekly_aggregate_total_time_used',minUsed:900", "qualified/1"},
                {maps + "'weekly_aggregate_total_time_used',minUsed:901", "unqualified/1"},
                {maps + "'monthly_aggregate_total_time_used',minUsed:3000", "qualified/1"},
                {maps + "'monthly_aggregate_total_time_used',minUsed:3001", "unqualified/1"},
                {maps + "'weekly_details_per_day_times_used',minUsed:1", "qualified/1"},
                {maps + "'weekly_details_per_day_times_used',minUsed:2", "unqualified/1"},
                {maps + "'weekly_details_per_day_time_used',minUsed:200", "qualified/1"},
                {maps + "'weekly_details_per_day_time_used',minUsed:201", "unqualified/1"},
                {maps + "'weekly_details_total_times_used',minUsed:3", "qualified/1"},
                {maps + "'weekly_details_total_times_used',minUsed:4", "unqualified/1"},
                {maps + "'weekly_details_total_time_used',minUsed:800", "qualified/1"},
                {maps + "'weekly_details_total_time_used',minUsed:801", "unqualified/1"},
                {maps + "'weekly_details_total_time_used',minUsed:800,daysChecked:1", "unqualified/1"},
                {"type:'app_usage',apps:'com.example.other',daysChecked:7,secondaryType:'weekly_details_total_time_used',minUsed:0", "unqualified/1"},
                {maps + "'unknown',minUsed:0", "unqualified/1"},
        });
    }
}
