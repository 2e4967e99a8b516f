/*
 * Wires the app's shared objects together and hands them to activities. initialize builds a chain
 * of providers, and wraps each one with DoubleCheck so that its get() creates the object once and
 * returns that same object afterwards. As a result the Context, SharedPreferences,
 * PreferenceStore, OkHttpClient, HttpClient, FirebaseAnalytics and AnalyticsTracker are single
 * instances per component. Each inject overload forwards to a private method that calls get() on
 * the providers it needs and passes the results to the activity's injector class. Instances come
 * only from builder(), whose build() fills in default modules and requires an AppModule.
 */
package com.ralbetra.qualify.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralbetra.qualify.AppsTrackingPermissionActivity;
import com.ralbetra.qualify.AppsTrackingPermissionInjector;
import com.ralbetra.qualify.CountDownActivity;
import com.ralbetra.qualify.CountDownInjector;
import com.ralbetra.qualify.DataSyncActivity;
import com.ralbetra.qualify.DataSyncInjector;
import com.ralbetra.qualify.InfoActivity;
import com.ralbetra.qualify.InfoInjector;
import com.ralbetra.qualify.QualifyActivity;
import com.ralbetra.qualify.QualifyAppsDataActivity;
import com.ralbetra.qualify.QualifyAppsDataInjector;
import com.ralbetra.qualify.QualifyAppsTrackingPermissionActivity;
import com.ralbetra.qualify.QualifyAppsTrackingPermissionInjector;
import com.ralbetra.qualify.QualifyInjector;
import com.ralbetra.qualify.ResultActivity;
import com.ralbetra.qualify.ResultInjector;
import com.ralbetra.qualify.SecondFailActivity;
import com.ralbetra.qualify.SecondFailInjector;
import com.ralbetra.qualify.SnapshotActivity;
import com.ralbetra.qualify.SnapshotInjector;
import com.ralbetra.qualify.SplashActivity;
import com.ralbetra.qualify.SplashInjector;
import com.ralbetra.qualify.UserDetailsActivity;
import com.ralbetra.qualify.UserDetailsInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAppComponent implements AppComponent {
  // Shared by SharedPreferencesProvider and FirebaseAnalyticsProvider, so both resolve the same
  // cached Context.
  private Provider<Context> contextProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<PreferenceStore> preferenceStoreProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<HttpClient> httpClientProvider;

  private Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  private Provider<AnalyticsTracker> analyticsTrackerProvider;

  // Private, so instances come only from AppComponentBuilder.build(), which ensures all four
  // modules are non-null before initialize runs.
  private DaggerAppComponent(StorageModule storageModuleParam, AppModule appModuleParam,
      ApiModule apiModuleParam, ServiceModule serviceModuleParam) {
    initialize(storageModuleParam, appModuleParam, apiModuleParam, serviceModuleParam);
  }

  // Returns a fresh builder. Each build leads to an independent component with its own cached
  // instances, so two components do not share a PreferenceStore or HttpClient.
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  // Only builds providers; no object is created until an inject call first calls get(). For
  // example, SharedPreferences is opened on the first injection, not when the component is built.
  @SuppressWarnings("unchecked")
  private void initialize(final StorageModule storageModuleParam, final AppModule appModuleParam,
      final ApiModule apiModuleParam, final ServiceModule serviceModuleParam) {
    // Providers are created in dependency order. contextProvider must be assigned before the
    // SharedPreferences and FirebaseAnalytics providers take it as an argument, and each later
    // provider wraps a field set above it. Reordering would pass a still-null field into create,
    // and the failure would only appear as a NullPointerException on the first get().
    this.contextProvider = DoubleCheck.provider(ContextProvider.create(appModuleParam));
    this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesProvider.create(storageModuleParam, contextProvider));
    this.preferenceStoreProvider = DoubleCheck.provider(PreferenceStoreProvider.create(sharedPreferencesProvider));
    this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientProvider.create(apiModuleParam));
    this.httpClientProvider = DoubleCheck.provider(HttpClientProvider.create(okHttpClientProvider));
    // FirebaseAnalytics reuses the cached Context, so ServiceModule receives the same Context
    // object as StorageModule.
    this.firebaseAnalyticsProvider = DoubleCheck.provider(FirebaseAnalyticsProvider.create(serviceModuleParam, contextProvider));
    this.analyticsTrackerProvider = DoubleCheck.provider(AnalyticsTrackerProvider.create(firebaseAnalyticsProvider));
  }

  // Each inject overload delegates to the private method for the same activity type; the instance
  // that method returns is ignored here.
  @Override
  public void inject(ResultActivity resultActivity) {
    injectResultActivity(resultActivity);
  }

  @Override
  public void inject(QualifyActivity qualifyActivity) {
    injectQualifyActivity(qualifyActivity);
  }

  @Override
  public void inject(AppsTrackingPermissionActivity appsTrackingPermissionActivity) {
    injectAppsTrackingPermissionActivity(appsTrackingPermissionActivity);
  }

  @Override
  public void inject(DataSyncActivity dataSyncActivity) {
    injectDataSyncActivity(dataSyncActivity);
  }

  @Override
  public void inject(CountDownActivity countDownActivity) {
    injectCountDownActivity(countDownActivity);
  }

  @Override
  public void inject(SecondFailActivity secondFailActivity) {
    injectSecondFailActivity(secondFailActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(SnapshotActivity snapshotActivity) {
    injectSnapshotActivity(snapshotActivity);
  }

  @Override
  public void inject(InfoActivity infoActivity) {
    injectInfoActivity(infoActivity);
  }

  @Override
  public void inject(QualifyAppsDataActivity qualifyAppsDataActivity) {
    injectQualifyAppsDataActivity(qualifyAppsDataActivity);
  }

  @Override
  public void inject(QualifyAppsTrackingPermissionActivity qualifyAppsTrackingPermissionActivity) {
    injectQualifyAppsTrackingPermissionActivity(qualifyAppsTrackingPermissionActivity);
  }

  @Override
  public void inject(UserDetailsActivity userDetailsActivity) {
    injectUserDetailsActivity(userDetailsActivity);
  }

  // Every injection method calls get() on the cached providers, so all activities receive the same
  // PreferenceStore, HttpClient and AnalyticsTracker objects. What is injected differs per
  // activity; this one, for example, gets no HttpClient.
  private AppsTrackingPermissionActivity injectAppsTrackingPermissionActivity(
      AppsTrackingPermissionActivity instance) {
    AppsTrackingPermissionInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    AppsTrackingPermissionInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private CountDownActivity injectCountDownActivity(CountDownActivity instance) {
    CountDownInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    CountDownInjector.injectHttpClient(instance, httpClientProvider.get());
    return instance;
  }

  private DataSyncActivity injectDataSyncActivity(DataSyncActivity instance) {
    DataSyncInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    DataSyncInjector.injectHttpClient(instance, httpClientProvider.get());
    DataSyncInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  // InfoActivity receives only the PreferenceStore, so injecting it never triggers creation of the
  // OkHttpClient or FirebaseAnalytics chains.
  private InfoActivity injectInfoActivity(InfoActivity instance) {
    InfoInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    return instance;
  }

  private QualifyActivity injectQualifyActivity(QualifyActivity instance) {
    QualifyInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    QualifyInjector.injectHttpClient(instance, httpClientProvider.get());
    QualifyInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private QualifyAppsDataActivity injectQualifyAppsDataActivity(QualifyAppsDataActivity instance) {
    QualifyAppsDataInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    QualifyAppsDataInjector.injectHttpClient(instance, httpClientProvider.get());
    QualifyAppsDataInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private QualifyAppsTrackingPermissionActivity injectQualifyAppsTrackingPermissionActivity(
      QualifyAppsTrackingPermissionActivity instance) {
    QualifyAppsTrackingPermissionInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    QualifyAppsTrackingPermissionInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private ResultActivity injectResultActivity(ResultActivity instance) {
    ResultInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    ResultInjector.injectHttpClient(instance, httpClientProvider.get());
    ResultInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private SecondFailActivity injectSecondFailActivity(SecondFailActivity instance) {
    SecondFailInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    SecondFailInjector.injectHttpClient(instance, httpClientProvider.get());
    return instance;
  }

  private SnapshotActivity injectSnapshotActivity(SnapshotActivity instance) {
    SnapshotInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    SnapshotInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    SplashInjector.injectHttpClient(instance, httpClientProvider.get());
    SplashInjector.injectAnalytics(instance, analyticsTrackerProvider.get());
    return instance;
  }

  private UserDetailsActivity injectUserDetailsActivity(UserDetailsActivity instance) {
    UserDetailsInjector.injectSessionStore(instance, preferenceStoreProvider.get());
    UserDetailsInjector.injectHttpClient(instance, httpClientProvider.get());
    return instance;
  }

  // Collects the modules for build(). Each setter rejects null with a NullPointerException from
  // checkNotNull and returns the builder for chaining. Calling a setter twice keeps the last
  // module.
  public static final class AppComponentBuilder {
    private StorageModule storageModule;

    private AppModule appModule;

    private ApiModule apiModule;

    private ServiceModule serviceModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponentBuilder serviceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    public AppComponentBuilder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public AppComponentBuilder storageModule(StorageModule storageModule) {
      this.storageModule = Preconditions.checkNotNull(storageModule);
      return this;
    }

    /**
     * StorageModule, ApiModule and ServiceModule fall back to new instances when unset. AppModule
     * has no fallback because it can only be built with a Context. A missing AppModule makes
     * checkBuilderRequirement throw an IllegalStateException.
     */
    public AppComponent build() {
      if (storageModule == null) {
        this.storageModule = new StorageModule();
      }
      // Checked among the defaults but still before any provider exists, so a builder without
      // appModule fails here rather than on the first inject.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      if (serviceModule == null) {
        this.serviceModule = new ServiceModule();
      }
      // build() can be called again on the same builder. Each call yields a new component with
      // fresh caches that shares the same module objects.
      return new DaggerAppComponent(storageModule, appModule, apiModule, serviceModule);
    }
  }
}
