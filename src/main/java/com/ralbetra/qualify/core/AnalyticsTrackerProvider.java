/*
 * Supplies an AnalyticsTracker by taking a FirebaseAnalytics from the given provider and wrapping
 * it in a new tracker. get() builds a new tracker on every call. DaggerAppComponent wraps this
 * provider in DoubleCheck, so the app sees only one tracker. provideAnalyticsTracker does the same
 * wrapping without any provider lookup.
 */
package com.ralbetra.qualify.core;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AnalyticsTrackerProvider implements Provider<AnalyticsTracker> {
  private final Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  public AnalyticsTrackerProvider(Provider<FirebaseAnalytics> firebaseAnalyticsProvider) {
    this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
  }

  @Override
  public AnalyticsTracker get() {
    return provideAnalyticsTracker(firebaseAnalyticsProvider.get());
  }

  public static AnalyticsTrackerProvider create(
      Provider<FirebaseAnalytics> firebaseAnalyticsProvider) {
    return new AnalyticsTrackerProvider(firebaseAnalyticsProvider);
  }

  public static AnalyticsTracker provideAnalyticsTracker(FirebaseAnalytics firebaseAnalytics) {
    return new AnalyticsTracker(firebaseAnalytics);
  }
}
