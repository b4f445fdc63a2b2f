package app.launcher.model

import android.os.Bundle
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

interface AnalyticsReceiver {
    fun onEvent(name: String?, params: Bundle?)
}

interface AnalyticsLogger {
    fun awaitAnalyticsEvent(bundle: Bundle?)
}

// Logs app-exception events under the app's own origin; each logged event is echoed to the receivers
class OriginEventLogger : AnalyticsLogger {
    val receivers = CopyOnWriteArrayList<AnalyticsReceiver>()

    override fun awaitAnalyticsEvent(bundle: Bundle?) {
        Log.d("OriginEventLogger", "Logging _ae: $bundle")
        for (receiver in receivers) receiver.onEvent("_ae", bundle)
    }
}
