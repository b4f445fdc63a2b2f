package app.launcher.model;

import android.os.Build;

public abstract class BuildVersion {
    // The SDK level of the running system.
    public static final int sdkInt = Build.VERSION.SDK_INT;
}
