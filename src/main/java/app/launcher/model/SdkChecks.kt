package app.launcher.model

import android.os.Build

object SdkChecks {
    val atLeastO get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    val atLeastQ get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
