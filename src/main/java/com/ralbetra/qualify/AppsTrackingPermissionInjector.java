package com.ralbetra.qualify;

import com.ralbetra.qualify.core.AnalyticsTracker;
import com.ralbetra.qualify.core.PreferenceStore;

/**
 * Assigns injected members to AppsTrackingPermissionActivity; the parameter names differ from
 * their types.
 */
public final class AppsTrackingPermissionInjector {

    public static void injectAnalytics(AppsTrackingPermissionActivity instance, AnalyticsTracker userIdentity) {
        instance.userIdentity = userIdentity;
    }

    public static void injectSessionStore(AppsTrackingPermissionActivity instance, PreferenceStore analyticsSession) {
        instance.analyticsSession = analyticsSession;
    }
}
