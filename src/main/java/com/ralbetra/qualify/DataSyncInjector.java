/*
 * Static setters fill DataSyncActivity's fields with their arguments as passed, null included;
 * method names differ from the fields they write (apiClient, eventLogger, preferences), so a field
 * rename must be mirrored here.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

public final class DataSyncInjector {

    public static void injectHttpClient(DataSyncActivity instance, HttpClient apiClient) {
        instance.apiClient = apiClient;
    }

    public static void injectAnalytics(DataSyncActivity instance, AnalyticsTracker eventLogger) {
        instance.eventLogger = eventLogger;
    }

    public static void injectSessionStore(DataSyncActivity instance, PreferenceStore preferences) {
        instance.preferences = preferences;
    }
}
