/*
 * Wraps an OkHttpClient and exposes only newCall, so callers build calls without reaching the
 * client's configuration.
 */
package com.ralbetra.qualify.core;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClient {
    private OkHttpClient client;

    public HttpClient(OkHttpClient client) {
        this.client = client;
    }


    public Call newCall(Request request){
        return client.newCall(request);
    }
}
