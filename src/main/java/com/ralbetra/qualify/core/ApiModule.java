package com.ralbetra.qualify.core;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds the OkHttpClient with default settings.
 */
public class ApiModule {
    OkHttpClient provideOkHttpClient(){
        // The interceptor is configured but never attached to the client.
        HttpLoggingInterceptor interceptor=new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Uses OkHttp defaults for timeouts, pools and interceptors.
        return new OkHttpClient();
    }
}
