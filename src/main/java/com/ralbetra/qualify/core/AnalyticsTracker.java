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
     * The first argument is passed as the event name; params may be null, which logs the event
     * without parameters.
     */
    public void logEvent(String snapshot, Bundle params){
        this.firebaseAnalytics.logEvent(snapshot,params);
    }

}
