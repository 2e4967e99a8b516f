/*
 * Lists the activities that can receive shared dependencies, with one inject overload per activity
 * class; DaggerAppComponent implements them. The caller passes the activity itself. Java picks the
 * overload at compile time from the argument's declared type, so an activity held as a supertype
 * that is not listed here will not compile against this interface.
 */
package com.ralbetra.qualify.core;

import com.ralbetra.qualify.AppsTrackingPermissionActivity;
import com.ralbetra.qualify.CountDownActivity;
import com.ralbetra.qualify.DataSyncActivity;
import com.ralbetra.qualify.InfoActivity;
import com.ralbetra.qualify.QualifyActivity;
import com.ralbetra.qualify.QualifyAppsDataActivity;
import com.ralbetra.qualify.QualifyAppsTrackingPermissionActivity;
import com.ralbetra.qualify.ResultActivity;
import com.ralbetra.qualify.SecondFailActivity;
import com.ralbetra.qualify.SnapshotActivity;
import com.ralbetra.qualify.SplashActivity;
import com.ralbetra.qualify.UserDetailsActivity;

public interface AppComponent {
    void inject(ResultActivity resultActivity);
    void inject(QualifyActivity qualifyActivity);
    void inject(AppsTrackingPermissionActivity appsTrackingPermissionActivity);
    void inject(DataSyncActivity dataSyncActivity);
    void inject(CountDownActivity countDownActivity);
    void inject(SecondFailActivity secondFailActivity);
    void inject(SplashActivity splashActivity);
    void inject(SnapshotActivity snapshotActivity);
    void inject(InfoActivity infoActivity);
    void inject(QualifyAppsDataActivity qualifyAppsDataActivity);
    void inject(QualifyAppsTrackingPermissionActivity qualifyAppsTrackingPermissionActivity);
    void inject(UserDetailsActivity userDetailsActivity);
}
