/*
 * Static setters copy an HTTP client, an analytics tracker and a preference store into
 * QualifyActivity's apiClient, analyticsTracker and preferenceStore fields; each overwrites any
 * earlier value, null included, and they may run in any order.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

public final class QualifyInjector {

    public static void injectHttpClient(QualifyActivity instance, HttpClient apiClient) {
        instance.apiClient = apiClient;
    }

    public static void injectAnalytics(QualifyActivity instance, AnalyticsTracker analyticsTracker) {
        instance.analyticsTracker = analyticsTracker;
    }

    public static void injectSessionStore(QualifyActivity instance, PreferenceStore preferenceStore) {
        instance.preferenceStore = preferenceStore;
    }
}
