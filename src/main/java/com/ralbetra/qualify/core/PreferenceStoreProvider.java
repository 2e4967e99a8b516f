/*
 * Supplies a PreferenceStore by wrapping the SharedPreferences returned by the given provider.
 * get() makes a new wrapper on each call; two wrappers over the same SharedPreferences see each
 * other's writes, since all state lives in the preferences object. DaggerAppComponent caches this
 * provider, so activities share one store.
 */
package com.ralbetra.qualify.core;

import android.content.SharedPreferences;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PreferenceStoreProvider implements Provider<PreferenceStore> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PreferenceStoreProvider(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PreferenceStore get() {
    return providePreferenceStore(sharedPreferencesProvider.get());
  }

  public static PreferenceStoreProvider create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PreferenceStoreProvider(sharedPreferencesProvider);
  }

  public static PreferenceStore providePreferenceStore(SharedPreferences sharedPreferences) {
    return new PreferenceStore(sharedPreferences);
  }
}
