/*
 * Supplies SharedPreferences by resolving a Context from its provider on each get() and handing it
 * to StorageModule.provideSharedPreferences. A null result from the module becomes a
 * NullPointerException with a fixed message, so callers never receive null. Because the Context
 * lookup happens per call, this object can be created before the Context provider has produced
 * anything, as DaggerAppComponent.initialize does.
 */
package com.ralbetra.qualify.core;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SharedPreferencesProvider implements Provider<SharedPreferences> {
  private final StorageModule storageModule;

  private final Provider<Context> contextProvider;

  public SharedPreferencesProvider(StorageModule storageModule,
      Provider<Context> contextProvider) {
    this.storageModule = storageModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(storageModule, contextProvider.get());
  }

  public static SharedPreferencesProvider create(StorageModule storageModule,
      Provider<Context> contextProvider) {
    return new SharedPreferencesProvider(storageModule, contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(StorageModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
