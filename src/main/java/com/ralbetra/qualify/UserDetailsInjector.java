/*
 * Static setters that give UserDetailsActivity its HTTP client and preference store; the store
 * must be set before onCreate reads the saved ids.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.HttpClient;
import com.ralbetra.qualify.core.PreferenceStore;

public final class UserDetailsInjector {

    public static void injectHttpClient(UserDetailsActivity instance, HttpClient httpClient) {
        instance.httpClient = httpClient;
    }

    public static void injectSessionStore(UserDetailsActivity instance, PreferenceStore sessionStore) {
        instance.sessionStore = sessionStore;
    }
}
