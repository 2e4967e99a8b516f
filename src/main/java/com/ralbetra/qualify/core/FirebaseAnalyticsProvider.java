/*
 * Supplies FirebaseAnalytics by resolving a Context from the given provider and passing it to
 * ServiceModule.provideFirebaseAnalytics. The static provideFirebaseAnalytics is the path shared
 * by get() and direct callers, and it turns a null result into a NullPointerException.
 */
package com.ralbetra.qualify.core;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FirebaseAnalyticsProvider implements Provider<FirebaseAnalytics> {
  private final ServiceModule serviceModule;

  private final Provider<Context> contextProvider;

  public FirebaseAnalyticsProvider(ServiceModule serviceModule, Provider<Context> contextProvider) {
    this.serviceModule = serviceModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseAnalytics get() {
    // Resolves the Context at call time, not at construction, so the Context provider may still be
    // lazy when this object is created.
    return provideFirebaseAnalytics(serviceModule, contextProvider.get());
  }

  public static FirebaseAnalyticsProvider create(ServiceModule serviceModule,
      Provider<Context> contextProvider) {
    return new FirebaseAnalyticsProvider(serviceModule, contextProvider);
  }

  public static FirebaseAnalytics provideFirebaseAnalytics(ServiceModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideFirebaseAnalytics(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
