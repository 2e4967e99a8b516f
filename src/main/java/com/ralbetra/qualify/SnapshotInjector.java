/*
 * Static setters that place an analytics tracker and a preference store into SnapshotActivity's
 * analytics and preferences fields; either may run first.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.PreferenceStore;

public final class SnapshotInjector {

    public static void injectAnalytics(SnapshotActivity instance, AnalyticsTracker analytics) {
        instance.analytics = analytics;
    }

    public static void injectSessionStore(SnapshotActivity instance, PreferenceStore preferences) {
        instance.preferences = preferences;
    }
}
