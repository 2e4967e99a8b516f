/*
 * Supplies an HttpClient by taking an OkHttpClient from the given provider and wrapping it. Each
 * get() wraps whatever client the provider returns at that moment, and the client is not checked
 * for null.
 */
package com.ralbetra.qualify.core;

import javax.inject.Provider;
import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HttpClientProvider implements Provider<HttpClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public HttpClientProvider(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public HttpClient get() {
    return provideHttpClient(okHttpClientProvider.get());
  }

  public static HttpClientProvider create(Provider<OkHttpClient> okHttpClientProvider) {
    return new HttpClientProvider(okHttpClientProvider);
  }

  public static HttpClient provideHttpClient(OkHttpClient okHttpClient) {
    return new HttpClient(okHttpClient);
  }
}
