package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

/**
 * As in QualifyAppsDataInjector, "analytics" receives the HttpClient and "session" the
 * AnalyticsTracker.
 */
public final class ResultInjector {

    public static void injectHttpClient(ResultActivity instance, HttpClient analytics) {
        instance.analytics = analytics;
    }

    public static void injectAnalytics(ResultActivity instance, AnalyticsTracker session) {
        instance.session = session;
    }

    public static void injectSessionStore(ResultActivity instance, PreferenceStore preferences) {
        instance.preferences = preferences;
    }
}
