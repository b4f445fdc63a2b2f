package bitpit.launcher.screen

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

// A floating action button that keeps its original size and paddings, to go back to them when it extends
class CustomExtendedFab(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var originalWidth = 0
    var originalHeight = 0
    var originalPaddingStart = 0
    var originalPaddingEnd = 0

    // The first layout params, and the paddings at that time, are the original ones
    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        if (layoutParams == null) {
            originalWidth = params.width
            originalHeight = params.height
            originalPaddingStart = paddingStart
            originalPaddingEnd = paddingEnd
        }
        super.setLayoutParams(params)
    }
}
