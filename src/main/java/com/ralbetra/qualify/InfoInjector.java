/*
 * Writes the given preference store into InfoActivity's preferences field, replacing any earlier
 * value.
 */
package com.ralbetra.qualify;

import com.ralbetra.qualify.core.PreferenceStore;

public final class InfoInjector {

    public static void injectSessionStore(InfoActivity instance, PreferenceStore preferences) {
        instance.preferences = preferences;
    }
}
