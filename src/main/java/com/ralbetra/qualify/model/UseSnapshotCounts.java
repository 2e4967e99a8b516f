/*
 * Holds six integer counters for the upload body: apps, usage, and usage summaries per day, week,
 * month and year. They have setters only and start at 0, so an unset counter cannot be told apart
 * from a count of zero.
 */
package com.ralbetra.qualify.model;

public class UseSnapshotCounts {

    private int app;
    private int usage;
    private int usageSummaryDaily;
    private int usageSummaryMonthly;
    private int usageSummaryWeekly;
    private int usageSummaryYearly;

    public void setApp(int app) {
        this.app = app;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }

    public void setUsageSummaryDaily(int usageSummaryDaily) {
        this.usageSummaryDaily = usageSummaryDaily;
    }

    public void setUsageSummaryMonthly(int usageSummaryMonthly) {
        this.usageSummaryMonthly = usageSummaryMonthly;
    }

    public void setUsageSummaryWeekly(int usageSummaryWeekly) {
        this.usageSummaryWeekly = usageSummaryWeekly;
    }

    public void setUsageSummaryYearly(int usageSummaryYearly) {
        this.usageSummaryYearly = usageSummaryYearly;
    }
}
