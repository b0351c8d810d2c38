/*
 * Gives subclasses typed read and write helpers over whatever SharedPreferences store
 * getPreferences returns. One-argument getters fall back to false, 0, 0L or an empty string. Every
 * setter and clearAllSharedPrefData opens its own editor and commits with apply, so each call is a
 * separate write.
 */
package com.zalvovan.pushnotification.preference;

import android.content.SharedPreferences;

import java.util.Set;

abstract class BaseSharedPreferences {
    abstract SharedPreferences getPreferences();

    boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    int getInt(String key) {
        return getInt(key, 0);
    }

    int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    Long getLong(String key) {
        return getLong(key, 0L);
    }

    Long getLong(String key, Long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    String getString(String key) {
        return getString(key, "");
    }

    String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    Set<String> getStringSet(String key, Set<String> defaultValue) {
        return getPreferences().getStringSet(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, returning
     * no success result.
     */
    void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    void setLong(String key, Long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    void setStringSet(String key, Set<String> value) {
        getPreferences().edit().putStringSet(key, value).apply();
    }

    /**
     * Removes every key in this store, not only keys written through this class.
     */
    void clearAllSharedPrefData() {
        getPreferences().edit().clear().apply();
    }
}
