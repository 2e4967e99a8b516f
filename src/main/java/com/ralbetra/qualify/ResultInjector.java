/*
 * Each static method replaces exactly one field of the given ResultActivity with its argument,
 * null included; none reads another's field, so the three may be called in any order, and a
 * repeated call simply overwrites.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

/**
 * Assigns the injected client, tracker and preference store to ResultActivity.
 */
public final class ResultInjector {

    public static void injectHttpClient(ResultActivity instance, HttpClient httpClient) {
        instance.httpClient = httpClient;
    }

    public static void injectAnalytics(ResultActivity instance, AnalyticsTracker analytics) {
        instance.analytics = analytics;
    }

    public static void injectSessionStore(ResultActivity instance, PreferenceStore preferences) {
        instance.preferences = preferences;
    }
}
