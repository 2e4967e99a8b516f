/*
 * Supplies the Context held by an AppModule, reading it from the module on each get().
 * provideContext throws a NullPointerException with a message if the module holds a null Context,
 * so that mistake shows up on the first lookup rather than at construction.
 */
package com.ralbetra.qualify.core;

import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContextProvider implements Provider<Context> {
  private final AppModule appModule;

  public ContextProvider(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Context get() {
    return provideContext(appModule);
  }

  public static ContextProvider create(AppModule appModule) {
    return new ContextProvider(appModule);
  }

  public static Context provideContext(AppModule instance) {
    return Preconditions.checkNotNull(instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
