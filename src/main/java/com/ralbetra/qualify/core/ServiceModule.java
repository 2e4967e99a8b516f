/*
 * Obtains FirebaseAnalytics for a Context through FirebaseAnalytics.getInstance, which returns one
 * shared instance per app.
 */
package com.ralbetra.qualify.core;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ServiceModule {

    FirebaseAnalytics provideFirebaseAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

}
