/*
 * Holds the Context given at construction and hands it unchanged to ContextProvider.
 */
package com.ralbetra.qualify.core;

import android.content.Context;

public class AppModule {

    private Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

}
