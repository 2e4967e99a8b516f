/*
 * Reads and writes single values in one SharedPreferences file, returning fixed defaults when a
 * key is absent.
 */
package com.ralbetra.qualify.core;

import android.content.SharedPreferences;

public class PreferenceStore {
    private SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * A missing key reads as -1, so a stored -1 cannot be told apart from no value.
     */
    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * following get already sees the new value.
     */
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

}
