/*
 * Gives callers a single access point to the usage database. The constructor fetches the
 * AppUsageDao from QualifyRoomDatabase, and every method forwards to that DAO. Each entity type is
 * paired with one table family: InstalledApp with the monthly aggregation, AppUsageEntry with the
 * weekly aggregation, and UsageSummary with the weekly details. Reads filter by an array of
 * package names.
 */
package com.ralbetra.qualify.database;

import android.content.Context;

import com.ralbetra.qualify.database.entity.AppUsageEntry;
import com.ralbetra.qualify.database.entity.InstalledApp;
import com.ralbetra.qualify.database.entity.UsageSummary;

import java.util.List;

public class QualifyRepository {

    private AppUsageDao dao;

    public QualifyRepository(Context context) {
        QualifyRoomDatabase database = QualifyRoomDatabase.getInstance(context);
        dao = database.getAppUsageDao();
    }

    /**
     * Empties the monthly aggregation table, which is where insertApps writes.
     */
    public void clearApps() {
        dao.deleteMonthlyAggregation();
    }

    /**
     * Empties the weekly aggregation table, the same table that insertAppUsageEntries fills and
     * getAppUsageEntries reads.
     */
    public void clearAppUsageEntries() {
        dao.deleteWeeklyAggregation();
    }

    /**
     * Empties the weekly details table, which is where insertUsageSummaries writes.
     */
    public void clearUsageSummaries() {
        dao.deleteWeeklyDetails();
    }

    public List<InstalledApp> getInstalledApps(String[] apps) {
        return dao.getMonthlyAggregationTotals(apps);
    }

    /**
     * The four UsageSummary queries take the same start, end and apps arguments; they differ only
     * in returning totals or per-day rows, and time used or times used.
     */
    public List<UsageSummary> getTotalTimeUsed(long start, long end, String[] apps) {
        return dao.getWeeklyTotals(start, end, apps);
    }

    public List<UsageSummary> getTimeUsedPerDay(long start, long end, String[] apps) {
        return dao.getWeeklyTotalsByDay(start, end, apps);
    }

    public List<UsageSummary> getTotalTimesUsed(long start, long end, String[] apps) {
        return dao.getWeeklyCounts(start, end, apps);
    }

    public List<UsageSummary> getTimesUsedPerDay(long start, long end, String[] apps) {
        return dao.getWeeklyCountsByDay(start, end, apps);
    }

    public List<AppUsageEntry> getAppUsageEntries(String[] apps) {
        return dao.getWeeklyAggregationTotals(apps);
    }

    /**
     * Makes one DAO call per row with no batching. An empty list makes no calls, and a null list
     * throws NullPointerException at the loop.
     */
    public void insertApps(List<InstalledApp> apps) {
        for (InstalledApp app : apps) {
            dao.insertMonthlyAggregation(app);
        }
    }

    public void insertAppUsageEntries(List<AppUsageEntry> entries) {
        for (AppUsageEntry entry : entries) {
            dao.insertWeeklyAggregation(entry);
        }
    }

    public void insertUsageSummaries(List<UsageSummary> summaries) {
        for (UsageSummary summary : summaries) {
            dao.insertWeeklyDetails(summary);
        }
    }
}
