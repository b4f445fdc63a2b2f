package app.launcher.model

import android.content.SharedPreferences
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class IntBox(@JvmField var value: Int)

class ColorOption(val color: Int, val label: String)

// The picked theme colour, kept in the app's preferences; 0 stands for the base colour
class ThemeSettings(private val prefs: SharedPreferences) {
    var color: Int
        get() = prefs.getInt("theme_color", 0)
        set(value) = prefs.edit().putInt("theme_color", value).apply()
}

class ApplyColorTask(
    private val settings: ThemeSettings, holder: MultiTypeHolder, private val selection: IntBox, completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        settings.color = selection.value
    }
}

class ColorClickListener(
    private val color: Int, private val baseColor: Int, private val scope: CoroutineScope, private val selection: IntBox,
    private val settings: ThemeSettings, private val holder: MultiTypeHolder, private val views: ArrayList<Any?>,
    private val imageViews: LinkedHashMap<Any?, Any?>
) : View.OnClickListener {
    override fun onClick(view: View) =
        MultiTypeHolder.onColorClicked(baseColor, color, scope, selection, settings, holder, views, imageViews)
}

open class ColorDotDrawable(color: Int) : ShapeDrawable(OvalShape()) {
    init {
        paint.color = color
    }
}

// The selected swatch is drawn as a ring instead of a filled dot
class SelectedColorDrawable(color: Int) : ColorDotDrawable(color) {
    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 8f
    }
}
