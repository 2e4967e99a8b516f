/*
 * Each of the three static methods overwrites one field of the given activity with its argument as
 * passed, null included; injectSessionStore writes the field named preferences, so a field rename
 * must be mirrored here.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

/**
 * Assigns the injected client, tracker and preference store to QualifyAppsDataActivity.
 */
public final class QualifyAppsDataInjector {
  public static void injectHttpClient(QualifyAppsDataActivity instance, HttpClient httpClient) {
    instance.httpClient = httpClient;
  }

  public static void injectAnalytics(QualifyAppsDataActivity instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }

  public static void injectSessionStore(QualifyAppsDataActivity instance,
      PreferenceStore preferences) {
    instance.preferences = preferences;
  }
}
