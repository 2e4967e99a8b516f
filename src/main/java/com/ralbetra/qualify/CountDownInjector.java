/*
 * Static setters that put an HTTP client and a preference store into CountDownActivity's
 * httpClient and preferences fields; either may run first.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

public final class CountDownInjector {

    public static void injectHttpClient(CountDownActivity instance, HttpClient httpClient) {
        instance.httpClient = httpClient;
    }

    public static void injectSessionStore(CountDownActivity instance, PreferenceStore preferences) {
        instance.preferences = preferences;
    }
}
