package app.launcher.model

import android.view.View
import android.view.ViewGroup

// A size an extended FAB can take
interface ExtendedSize {
    fun width(): Int
    fun height(): Int
    fun layoutParams(): ViewGroup.LayoutParams
    fun paddingStart(): Int
    fun paddingEnd(): Int
}

// The size of the FAB's parent
class ParentSize(private val fab: View) {
    fun width() = (fab.parent as View).width
    fun height() = (fab.parent as View).height
}

// The FAB's own measured size
class WrapSize(val fab: View) {
    fun width() = fab.measuredWidth
}
