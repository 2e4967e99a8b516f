/*
 * Supplies the OkHttpClient that ApiModule builds, calling provideOkHttpClient on every get().
 * Without caching, each call therefore yields a separate client with its own connection pool. A
 * null from the module becomes a NullPointerException carrying the message below.
 */
package com.ralbetra.qualify.core;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OkHttpClientProvider implements Provider<OkHttpClient> {
  private final ApiModule apiModule;

  public OkHttpClientProvider(ApiModule apiModule) {
    this.apiModule = apiModule;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(apiModule);
  }

  public static OkHttpClientProvider create(ApiModule apiModule) {
    return new OkHttpClientProvider(apiModule);
  }

  public static OkHttpClient provideOkHttpClient(ApiModule instance) {
    return Preconditions.checkNotNull(instance.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
