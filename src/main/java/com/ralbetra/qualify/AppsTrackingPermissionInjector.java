/*
 * Each static method writes one dependency straight into a field of the given activity, with no
 * null check; the two touch separate fields, so call order does not matter.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.PreferenceStore;

/**
 * Assigns the injected tracker and preference store to AppsTrackingPermissionActivity.
 */
public final class AppsTrackingPermissionInjector {

    public static void injectAnalytics(AppsTrackingPermissionActivity instance, AnalyticsTracker analytics) {
        instance.analytics = analytics;
    }

    public static void injectSessionStore(AppsTrackingPermissionActivity instance, PreferenceStore preferences) {
        instance.preferences = preferences;
    }
}
