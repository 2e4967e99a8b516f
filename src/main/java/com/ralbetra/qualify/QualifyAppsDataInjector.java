package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

/**
 * Field names do not match types: "analytics" holds the HttpClient and "session" the
 * AnalyticsTracker.
 */
public final class QualifyAppsDataInjector {
  public static void injectHttpClient(QualifyAppsDataActivity instance, HttpClient analytics) {
    instance.analytics = analytics;
  }

  public static void injectAnalytics(QualifyAppsDataActivity instance, AnalyticsTracker session) {
    instance.session = session;
  }

  public static void injectSessionStore(QualifyAppsDataActivity instance,
      PreferenceStore preferences) {
    instance.preferences = preferences;
  }
}
