package com.evrivel.unreal;

import android.util.Log;

/**
 * Stand-in for the engine's logger: writes to logcat under the given tag, prefixed with the
 * category.
 */
public class Logger {
    private final String tag;
    private final String category;

    public Logger(String tag, String category) {
        this.tag = tag;
        this.category = category;
    }

    public void debug(String message) {
        Log.d(tag, category + ": " + message);
    }

    public void error(String message) {
        Log.e(tag, category + ": " + message);
    }
}
