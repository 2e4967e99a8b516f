package com.ralbetra.qualify.core;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Thin wrapper so activities log events without depending on FirebaseAnalytics directly.
 */
public class AnalyticsTracker {
    private FirebaseAnalytics firebaseAnalytics;

    public AnalyticsTracker(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /**
     * params may be null, which logs the event without parameters.
     */
    public void logEvent(String name, Bundle params){
        this.firebaseAnalytics.logEvent(name,params);
    }

}
