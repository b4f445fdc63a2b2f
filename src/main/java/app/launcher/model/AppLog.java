package app.launcher.model;

import android.util.Log;

public abstract class AppLog {
    private static final String TAG = "Launcher";

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void logFailure(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
