package app.launcher.model

import android.app.Activity
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

class WindowBackend {
    val registry = ListenerRegistry()
}

class ListenerRegistry {
    val listeners = CopyOnWriteArrayList<ActivityListener>()
}

// Wants the layout of one activity's window each time it changes
class ActivityListener(val activity: Activity, val callback: Consumer<LayoutInfo>) {
    var lastState: LayoutInfo? = null
}

data class LayoutInfo(val width: Int, val height: Int)
