package app.launcher.model;

import android.util.Log;

public final class ErrorReporter {
    public static void report(Throwable error) {
        Log.e("ErrorReporter", "Unexpected error", error);
    }
}
