package pe.rendarex.stats.util;

import android.util.Log;

/**
 * Every SDK debug line shares the "AppApeStats" tag, so logs can be filtered by it.
 */
public final class Logger {

    private static final String TAG = "AppApeStats";

    private Logger() {
    }

    public static void logDebug(final String message) {
        Log.d(TAG, message);
    }
}
