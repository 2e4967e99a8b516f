/*
 * Static setters that put an HTTP client and a preference store into SecondFailActivity's
 * httpClient and preferences fields, overwriting earlier values.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

public final class SecondFailInjector {

    public static void injectHttpClient(SecondFailActivity instance, HttpClient httpClient) {
        instance.httpClient = httpClient;
    }

    public static void injectSessionStore(SecondFailActivity instance, PreferenceStore preferences) {
        instance.preferences = preferences;
    }
}
