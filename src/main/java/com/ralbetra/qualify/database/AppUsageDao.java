/*
 * Declares the data operations over three usage tables: single-row inserts, whole-table deletes,
 * and per-package queries that either sum timeUsed or count rows. Some queries are limited to a
 * time window and some group by day. Callers pass the package names to include and get back one
 * entity per group.
 */
package com.ralbetra.qualify.database;

import com.ralbetra.qualify.database.entity.AppUsageEntry;
import com.ralbetra.qualify.database.entity.InstalledApp;
import com.ralbetra.qualify.database.entity.UsageSummary;

import java.util.List;

public interface AppUsageDao {

    void insertWeeklyDetails(UsageSummary usageSummary);

    void deleteWeeklyDetails();

    void insertWeeklyAggregation(AppUsageEntry appUsageEntry);

    void deleteWeeklyAggregation();

    public List<AppUsageEntry> getWeeklyAggregationTotals(String[] packageNames);

    public List<UsageSummary> getWeeklyTotals(long startTime, long endTime, String[] packageNames);

    /**
     * The count field of each result holds the number of matching rows, not a summed time.
     */
    public List<UsageSummary> getWeeklyCounts(long startTime, long endTime, String[] packageNames);

    public List<UsageSummary> getWeeklyCountsByDay(long startTime, long endTime, String[] packageNames);

    public List<UsageSummary> getWeeklyTotalsByDay(long startTime, long endTime, String[] packageNames);


    void insertMonthlyAggregation(InstalledApp installedApp);

    void deleteMonthlyAggregation();

    public List<InstalledApp> getMonthlyAggregationTotals(String[] packageNames);

}
