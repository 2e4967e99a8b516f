/*
 * Both static methods replace a field of the given activity with the argument as passed, without
 * checking for null; because the fields are separate, the calls may come in any order.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.PreferenceStore;

/**
 * Assigns injected members; "analytics" holds the AnalyticsTracker and "preferences" the
 * PreferenceStore.
 */
public final class QualifyAppsTrackingPermissionInjector {
  public static void injectAnalytics(QualifyAppsTrackingPermissionActivity instance,
      AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }

  public static void injectSessionStore(QualifyAppsTrackingPermissionActivity instance,
      PreferenceStore preferences) {
    instance.preferences = preferences;
  }
}
