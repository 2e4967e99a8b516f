/*
 * Opens the app-private SharedPreferences file named after the package, which is the same file for
 * every Context of the app.
 */
package com.ralbetra.qualify.core;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageModule {

    SharedPreferences provideSharedPreferences(Context context){
        return context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
    }

}
