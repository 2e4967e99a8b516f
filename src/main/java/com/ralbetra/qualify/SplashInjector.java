/*
 * Static setters fill SplashActivity's three @Inject fields with the given client, tracker and
 * store; sessionStore is read in onStart, so it must be set before that runs.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

public final class SplashInjector {

    public static void injectHttpClient(SplashActivity instance, HttpClient httpClient) {
        instance.httpClient = httpClient;
    }

    public static void injectAnalytics(SplashActivity instance, AnalyticsTracker analytics) {
        instance.analytics = analytics;
    }

    public static void injectSessionStore(SplashActivity instance, PreferenceStore sessionStore) {
        instance.sessionStore = sessionStore;
    }
}
