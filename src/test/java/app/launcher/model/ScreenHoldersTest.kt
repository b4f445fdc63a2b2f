/*
 * Robolectric tests of MultiTypeHolder in view-side roles, each chosen by its constructor
 * arguments. The roles covered are a notification log read from a listener, a colour grid whose
 * tap moves the selection and saves the colour, an image folder with bitmap assets, mask
 * animations, an audio stage chain, size rules for the extended FAB, and a RecyclerView position.
 */
package app.launcher.model

import android.app.Notification
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bitpit.launcher.R
import bitpit.launcher.notification.NotificationListener
import bitpit.launcher.screen.CustomExtendedFab
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNotificationListenerService

@RunWith(RobolectricTestRunner::class)
class ScreenHoldersTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * An EXACTLY spec, so measuring gives the view exactly this size.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    @Test
    fun notificationLogListsPostedNotification() {
        val listener = Robolectric.setupService(NotificationListener::class.java)
        val notification = Notification.Builder(context, "c").setContentTitle("Hi").setContentText("there").build()
        // The shadow adds the notification as one posted by org.example with id 1.
        Shadow.extract<ShadowNotificationListenerService>(listener).addActiveNotification("org.example", 1, notification)
        // Built from a context and the listener, the holder keeps the log text in tertiary.
        val report = MultiTypeHolder(context, listener).tertiary as String
        assertTrue(report, report.startsWith(context.getString(R.string.dialog_notif_log_disclaimer)))
        // Visible and snoozed notifications are counted on separate lines: one was added and none
        // was snoozed.
        assertTrue(report, report.contains("visible notifications: 1\nNo. of snoozed notifications: 0\n"))
        // Each entry reads package - title - text, followed by its priority, which the builder
        // left at 0.
        assertTrue(report, report.contains("org.example - Hi - there\nprio: 0\n"))
    }

    @Test
    fun tappedColourIsSelectedAndSaved() = runBlocking {
        val red = 0xFFE53935.toInt()
        // The grid needs the real color_grid from activity_main, inflated without a parent.
        val layout = LayoutInflater.from(context).inflate(R.layout.activity_main, null)
            .findViewById<ConstraintLayout>(R.id.color_grid)
        val settings = ThemeSettings(context.getSharedPreferences("theme", 0))
        val imageViews = LinkedHashMap<Any?, Any?>()
        val views = ArrayList<Any?>()
        val selection = IntBox(settings.color)
        val options = arrayListOf<Any?>(ColorOption(0, "Default"), ColorOption(red, "Red"))
        // 7 is the base colour. This coroutine is the scope, so the save launched by a tap runs
        // only when the test yields.
        MultiTypeHolder.buildColorGrid(imageViews, views, 7, selection, settings, MultiTypeHolder(0), layout, options, this)
        fun drawable(color: Int) = (imageViews[color] as ImageView).drawable as ShapeDrawable
        // the base colour stands in for option 0
        assertEquals(7, drawable(0).paint.color)
        // Option 0 starts selected, matching the selection read from fresh settings.
        assertTrue(drawable(0) is SelectedColorDrawable)
        (views[1] as View).performClick()
        // Tapping the second swatch moves the selected drawable from option 0 to red.
        assertEquals(listOf(false, true), listOf(0, red).map { drawable(it) is SelectedColorDrawable })
        // After a tap, no swatch is clickable any more.
        assertTrue(views.none { (it as View).isClickable })
        // Yielding lets the save launched on this scope run before the colour is read back.
        yield()
        assertEquals(red, settings.color)
    }

    @Test
    fun imageFolderGetsItsSlash() {
        val asset = ImageAsset()
        val holder = MultiTypeHolder(View(context), "img", mapOf("a" to asset))
        // The folder gains its trailing slash, and primary holds the view's context.
        assertEquals("img/" to context, holder.secondary to holder.primary)
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        holder.setBitmapForKey("a", bitmap)
        assertSame(bitmap, asset.bitmap)
        // Key "b" has no asset, and setting a null bitmap for it throws NullPointerException.
        assertThrows(NullPointerException::class.java) { holder.setBitmapForKey("b", null) }
        // Null, empty and already slashed folders stay as given.
        for (folder in listOf(null, "", "img/")) assertEquals(folder, MultiTypeHolder(null, folder, null).secondary)
    }

    @Test
    fun eachMaskGetsPathAndOpacityAnimation() {
        // One mask gives one path animation in primary and one opacity keyframe animation in
        // secondary, with the keyframe values kept.
        val holder = MultiTypeHolder(listOf(MaskShape(AnimatableValue(listOf(Path())), AnimatableValue(listOf(255)))))
        assertTrue((holder.primary as List<*>).single() is PathAnimation)
        assertEquals(listOf(255), ((holder.secondary as List<*>).single() as KeyframeAnimation).keyframes)
    }

    @Test
    fun audioChainEndsWithTrimmerAndSpeedChanger() {
        val stage = SpeedChanger()
        val chain = MultiTypeHolder(arrayOf<AudioStage>(stage)).primary as Array<*>
        // The chain holds the given stage, then a SilenceTrimmer, then another SpeedChanger.
        assertEquals(listOf(stage::class, SilenceTrimmer::class, SpeedChanger::class), chain.map { it!!::class })
        // The appended speed changer has no input format yet.
        assertSame(StreamFormat.NOT_SET, (chain[2] as SpeedChanger).inputFormat)
    }

    @Test
    fun fabSizeFollowsStoredSize() {
        val parent = FrameLayout(context)
        val fab = CustomExtendedFab(context).apply { setPaddingRelative(3, 0, 5, 0) }
        // These first params become the fab's originals: width MATCH_PARENT (-1) and height 40.
        parent.addView(fab, ViewGroup.LayoutParams(-1, 40))
        fab.measure(exactly(60), exactly(30))
        parent.layout(0, 0, 300, 200)
        val holder = MultiTypeHolder(ParentSize(fab), WrapSize(fab), fab, 0, true)
        // With an original width of MATCH_PARENT the width is the parent's 300, and the fixed
        // height of 40 is used as it is.
        assertEquals(listOf(300, 40), listOf(holder.width(), holder.height()))
        // With an original width of 0 and a height of WRAP_CONTENT (-2), width and height fall
        // back to the measured 60 and 30, while the layout params report wrap content for both.
        fab.originalWidth = 0
        fab.originalHeight = -2
        assertEquals(listOf(60, 30, -2, -2), listOf(holder.width(), holder.height(), holder.layoutParams().width, holder.layoutParams().height))
        // The paddings are the ones stored when the params were first set: start 3 and end 5.
        assertEquals(3 to 5, holder.paddingStart() to holder.paddingEnd())
    }

    @Test
    fun currentPositionIsTheLayoutManagers() {
        val list = RecyclerView(context)
        val holder = MultiTypeHolder(list, object : ListCallback {})
        // With no layout manager, reading the position throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { holder.getCurrentPosition() }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 10
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context).apply { minimumHeight = 50 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        list.scrollToPosition(3)
        list.layout(0, 0, 100, 100)
        // Ten 50 px rows in a list 100 px tall, scrolled to 3, put row 3 at the top, and that is
        // the position reported.
        assertEquals(3, holder.getCurrentPosition())
    }
}
