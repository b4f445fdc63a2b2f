/*
 * Bundles many unrelated roles into one class: an integer kind, set by each constructor, decides
 * what the untyped slots primary, secondary and tertiary hold, and each method casts those slots
 * to the types its role expects. The largest role is a kotlinx.serialization encoder that flattens
 * a value into a string map. Element methods push dotted tags onto a stack in primary, primitive
 * methods pop a tag and store the value's text in the map in tertiary, and structure ends pop the
 * enclosing tag. Other roles build a notification report, store and read WorkManager tags, cache
 * fetched resources and search results, dispatch window layout changes, size an extended action
 * button, wait briefly for an analytics event, and find or create view models. No method except
 * clone checks kind, so calling a method on a holder built for another role can fail at a cast.
 * The companion holds static helpers that build and drive a grid of colour swatches.
 */
@file:Suppress("UNCHECKED_CAST")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.launcher.model

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipDescription
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.WorkTag
import bitpit.launcher.R
import bitpit.launcher.notification.NotificationListener
import bitpit.launcher.screen.CustomExtendedFab
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.findPolymorphicSerializer
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.SerializersModule
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameFrontend
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Objects
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Holder that takes one of several unrelated roles; [kind] tells which one
 * and the meaning of [primary], [secondary] and [tertiary].
 */
open class MultiTypeHolder : ExtendedSize, ContentInfoSource, ComponentFactory, OptionsHolder, ResponseCallback,
    Encoder, StructureEncoder, AnalyticsReceiver, InstanceProvider, AnalyticsLogger {
    /**
     * Every constructor sets this, and it fixes what the three slots below contain; methods rely
     * on the caller to use a holder only in the role its constructor set up.
     */
    @JvmField
    var kind = 0
    /**
     * For the encoder role this is the tag stack; in most other roles it is the main collaborator,
     * such as a database, backend, listener or fetcher.
     */
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var tertiary: Any? = null

    /**
     * Kind 15 gets an empty list to serve as the tag stack. Any other kind gets an empty set in
     * primary, which removeCodec treats as the set of tracked codecs, plus
     * ParameterListener.DEFAULT in secondary. Tertiary stays null.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            15 -> {
                primary = ArrayList<Any?>()
            }
            else -> {
                primary = HashSet<Any?>()
                secondary = ParameterListener.DEFAULT
            }
        }
    }

    /**
     * Leaves all three slots null so the caller can fill them in; clone uses it this way for its
     * copy.
     */
    constructor(kind: Int, dummy: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 23 keeps the context and location manager together with a fresh DaylightState in
     * tertiary.
     */
    constructor(context: Context, locationManager: LocationManager) {
        kind = 23
        primary = context
        secondary = locationManager
        tertiary = DaylightState()
    }

    // Builds a plain-text report of the active and snoozed notifications
    constructor(context: Context, listener: NotificationListener) {
        // These two slots must be set before the appendNotification calls below, which read the
        // listener's current ranking from primary and fill the Ranking in secondary once per
        // notification.
        kind = 14
        primary = listener
        secondary = NotificationListenerService.Ranking()
        val sb = StringBuilder()
        // A SecurityException or OutOfMemoryError gives an empty list without a report. Any other
        // exception is reported first. A null result also becomes an empty array through the elvis
        // operator, so the report is still built.
        val notifs: Array<StatusBarNotification?> = try {
            listener.activeNotifications
        } catch (ignored: SecurityException) {
            null
        } catch (ignored: OutOfMemoryError) {
            null
        } catch (ex: Exception) {
            ErrorReporter.report(ex)
            null
        } ?: arrayOf()
        // Snoozed notifications are read only when SdkChecks.atLeastO holds; otherwise the snoozed
        // section is empty.
        val snoozedNotifs: Array<StatusBarNotification?> = if (SdkChecks.atLeastO) {
            try {
                listener.snoozedNotifications
            } catch (ignored: SecurityException) {
                null
            } catch (ignored: OutOfMemoryError) {
                null
            } catch (ex: Exception) {
                ErrorReporter.report(ex)
                null
            } ?: arrayOf()
        } else {
            arrayOf()
        }
        sb.append(context.getString(R.string.dialog_notif_log_disclaimer))
        sb.append("\n\n")
        sb.append("Device: ").append(Build.PRODUCT).append('\n')
        sb.append("Manufacturer: ").append(Build.BRAND).append('\n')
        sb.append("Android version: ").append(Build.VERSION.SDK_INT).append('\n')
        sb.append("Niagara Launcher version: ").append("1.13.16").append('\n')
        // Both counts use array sizes, so a null entry is counted here even though the loops below
        // skip it.
        sb.append("No. of visible notifications: ").append(notifs.size).append('\n')
        sb.append("No. of snoozed notifications: ").append(snoozedNotifs.size).append("\n\n")
        for (sbn in notifs) {
            if (sbn != null) appendNotification(sb, sbn)
        }
        // The snoozed header is written only when at least one snoozed entry exists.
        if (snoozedNotifs.isNotEmpty()) {
            sb.append("Snoozed notifications:").append('\n')
            for (sbn in snoozedNotifs) {
                if (sbn != null) appendNotification(sb, sbn)
            }
        }
        // The finished report is kept in tertiary as a single string.
        tertiary = sb.toString()
    }

    /**
     * Kind 2 normalises the folder to end with a slash. For example, "images" becomes "images/",
     * while "images/", null and "" are kept as they are. Primary gets the application context only
     * when the callback is a View; any other callback leaves it null.
     */
    constructor(callback: Drawable.Callback?, imagesFolder: String?, imageAssets: Map<*, *>?) {
        kind = 2
        secondary = if (!TextUtils.isEmpty(imagesFolder) && imagesFolder!![imagesFolder.length - 1] != '/') {
            "$imagesFolder/"
        } else {
            imagesFolder
        }
        tertiary = imageAssets
        primary = if (callback !is View) null else callback.context.applicationContext
    }

    /**
     * Kind 16 pairs a RecyclerView with a callback; requireLayoutManager and getCurrentPosition
     * read the view from primary.
     */
    constructor(recyclerView: RecyclerView, callback: ListCallback) {
        kind = 16
        primary = recyclerView
        secondary = callback
    }

    /**
     * Kind 0 serves insertIntoWorkDatabase and queryTags: primary is the database and secondary
     * the row inserter used for each tag record.
     */
    constructor(database: WorkDatabase_Impl) {
        kind = 0
        primary = database
        secondary = RowInserter(database, 6)
        tertiary = SharedStatement(database, 20)
    }

    constructor(searchBackend: SearchBackend) {
        // Kind 19 keeps only the backend. searchCached fills secondary and tertiary later with the
        // last query and its results.
        kind = 19
        primary = searchBackend
    }

    /**
     * Kind 20 backs onActivityStateChanged. The lock guards the map, and weak keys let an activity
     * be collected without being removed here.
     */
    constructor(windowBackend: WindowBackend) {
        kind = 20
        primary = windowBackend
        secondary = ReentrantLock()
        tertiary = WeakHashMap<Any?, Any?>()
    }

    constructor(fetcher: ResourceFetcher, config: FetchConfig) {
        // Kind 9 backs loadCached; the map in tertiary caches one FetchResult per ResourceKey.
        kind = 9
        primary = fetcher
        secondary = config
        tertiary = LinkedHashMap<Any?, Any?>()
    }

    /**
     * Kind 4 uses the plain object in secondary as a monitor in awaitAnalyticsEvent. Registering
     * itself as a receiver lets onEvent see the logger's events.
     */
    constructor(logger: OriginEventLogger) {
        kind = 4
        secondary = Any()
        primary = logger
        logger.receivers.add(this)
    }

    constructor(backend: Backend) {
        // Kind 1 stores only the backend.
        kind = 1
        primary = backend
    }

    // Encoder over a tag stack that writes values into a flat map
    constructor(format: PropertiesFormat) : this(15) {
        // After this(15) has set up an empty tag stack, the format's module goes in secondary and
        // an insertion-ordered map in tertiary collects the encoded entries.
        secondary = format.module
        tertiary = LinkedHashMap<Any?, Any?>()
    }

    /**
     * Reads the module stored by the PropertiesFormat constructor; other kinds do not put a
     * SerializersModule in secondary.
     */
    override val serializersModule get() = secondary as SerializersModule

    /**
     * Kind 8 binds its Handler to the calling thread's looper, so it must be constructed on a
     * thread that has a Looper, or the !! throws.
     */
    constructor(target: FrameTarget) {
        kind = 8
        tertiary = target
        primary = Handler(Looper.myLooper()!!)
        secondary = FrameTask(this)
    }

    /**
     * Kind 18 keeps the owner and both transforms; each transform must actually be a
     * TransformImpl, or the cast throws.
     */
    constructor(owner: Any?, enter: Transform, exit: Transform, listener: TransformListener?) {
        kind = 18
        primary = owner
        secondary = enter as TransformImpl
        tertiary = exit as TransformImpl
    }

    /**
     * The first argument goes to tertiary, not primary. For example, (a, b, c, k) gives tertiary =
     * a, primary = b and secondary = c.
     */
    constructor(third: Any?, first: Any?, second: Any?, kind: Int) {
        this.kind = kind
        tertiary = third
        primary = first
        secondary = second
    }

    /**
     * Unlike the four-argument constructor above, this one assigns the arguments in slot order:
     * primary, secondary, tertiary.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int, dummy: Boolean) {
        this.kind = kind
        primary = first
        secondary = second
        tertiary = third
    }

    /**
     * Kind 13 builds two lists of the same length, so index i in primary (path animations) and
     * index i in secondary (opacity animations) both belong to masks[i]. Each entry must be a
     * MaskShape.
     */
    constructor(masks: List<*>) {
        kind = 13
        tertiary = masks
        primary = ArrayList<Any?>(masks.size)
        secondary = ArrayList<Any?>(masks.size)
        for (i in masks.indices) {
            val pathAnimations = primary as ArrayList<Any?>
            val maskPath = (masks[i] as MaskShape).maskPath
            pathAnimations.add(PathAnimation(maskPath.keyframes as List<*>))
            val opacity = (masks[i] as MaskShape).opacity
            (secondary as ArrayList<Any?>).add(opacity.createAnimation())
        }
    }

    // Appends a silence trimmer and a speed changer to the given stages
    constructor(stages: Array<AudioStage>) {
        // The chain is the given stages followed by the trimmer and the speed changer. With 3
        // stages the array has length 5, with the trimmer at index 3 and the speed changer at 4.
        // The speed changer starts at unity speed and pitch, with unset formats, empty buffers and
        // a pending output rate of -1.
        kind = 7
        val silenceTrimmer = SilenceTrimmer()
        val speedChanger = SpeedChanger()
        speedChanger.speed = 1.0f
        speedChanger.pitch = 1.0f
        val notSet = StreamFormat.NOT_SET
        speedChanger.pendingInputFormat = notSet
        speedChanger.pendingOutputFormat = notSet
        speedChanger.inputFormat = notSet
        speedChanger.outputFormat = notSet
        val emptyBuffer: ByteBuffer = AudioStage.EMPTY_BUFFER
        speedChanger.buffer = emptyBuffer
        speedChanger.shortBuffer = emptyBuffer.asShortBuffer()
        speedChanger.outputBuffer = emptyBuffer
        speedChanger.pendingOutputSampleRate = -1
        val chain = arrayOfNulls<AudioStage>(stages.size + 2)
        primary = chain
        System.arraycopy(stages, 0, chain, 0, stages.size)
        secondary = silenceTrimmer
        tertiary = speedChanger
        chain[stages.size] = silenceTrimmer
        chain[stages.size + 1] = speedChanger
    }

    companion object {
        @JvmField
        var sharedInstance: MultiTypeHolder? = null
        @JvmField
        val DEFAULT_STRATEGY = DefaultStrategy(0)
        @JvmField
        val DEFAULT_POLICY = DefaultPolicy(3)
        /**
         * One lock shared by all instances, so setBitmapForKey calls are serialised even across
         * different holders.
         */
        @JvmField
        val BITMAP_LOCK = Any()

        /**
         * Turns clicking off on every swatch first, then moves the selection. The new swatch and
         * the old one are redrawn only after selection.value changes, because createColorDrawable
         * compares against it. The apply task is launched even when the tapped colour was already
         * selected.
         */
        @JvmStatic
        fun onColorClicked(
            baseColor: Int, color: Int, scope: CoroutineScope, selection: IntBox, settings: ThemeSettings,
            holder: MultiTypeHolder, views: ArrayList<Any?>, imageViews: LinkedHashMap<Any?, Any?>
        ) {
            for (view in views) {
                (view as View).isClickable = false
            }
            val previous = selection.value
            if (color != previous) {
                selection.value = color
                // Either lookup can be null when no swatch was built for that colour; the safe
                // calls then skip the redraw.
                val view = imageViews[color] as ImageView?
                view?.setImageDrawable(createColorDrawable(baseColor, selection, selection.value))
                val previousView = imageViews[previous] as ImageView?
                previousView?.setImageDrawable(createColorDrawable(baseColor, selection, previous))
            }
            scope.launch(block = ApplyColorTask(settings, holder, selection, null))
        }

        @JvmStatic
        suspend fun loadCached(holder: MultiTypeHolder, key: ResourceKey): FetchResult {
            val cache = holder.tertiary as LinkedHashMap<Any?, Any?>
            val cached = cache[key] as FetchResult?
            if (cached != null) {
                return cached
            }
            val path = key.source.path
            val result = (holder.primary as ResourceFetcher).fetch(path) as FetchResult
            cache[key] = result
            return result
        }

        @JvmStatic
        fun createColorDrawable(baseColor: Int, selection: IntBox, optionColor: Int): Drawable {
            val color = if (optionColor == 0) {
                baseColor
            } else {
                optionColor
            }
            return if (optionColor == selection.value) {
                SelectedColorDrawable(color)
            } else {
                ColorDotDrawable(color)
            }
        }

        @JvmStatic
        fun buildColorGrid(
            imageViews: LinkedHashMap<Any?, Any?>, views: ArrayList<Any?>, baseColor: Int, selection: IntBox,
            settings: ThemeSettings, holder: MultiTypeHolder, layout: ConstraintLayout, options: ArrayList<Any?>,
            scope: CoroutineScope
        ) {
            val flow = layout.findViewById<Flow>(R.id.grid_flow)
            val ids = IntArray(options.size)
            options.forEachIndexed { index, item ->
                val option = item as ColorOption
                val color = option.color
                val view = LayoutInflater.from(layout.context).inflate(R.layout.theme_color_grid_item, layout, false)
                ids[index] = View.generateViewId()
                view.id = ids[index]
                val imageView = view.findViewById<ImageView>(R.id.color_image_view)
                imageView.contentDescription = option.label
                imageView.setImageDrawable(createColorDrawable(baseColor, selection, color))
                imageViews[color] = imageView
                layout.addView(view)
                view.setOnClickListener(
                    ColorClickListener(color, baseColor, scope, selection, settings, holder, views, imageViews)
                )
                views.add(view)
            }
            // The Flow helper receives the ids only after every item has been added to the layout,
            // and it places them in option order.
            flow.setReferencedIds(ids)
        }
    }

    override fun inputContentInfo(): Any? {
        return null
    }

    /**
     * Only peeks at the top tag and leaves it on the stack for the following
     * encodeSerializableValue to pop. It throws NoSuchElementException when the stack is empty.
     */
    override fun encodeNotNullMark() {
        (primary as ArrayList<Any?>).last()
    }

    /**
     * The button comes from tertiary, parent sizing from primary and wrap measurement from
     * secondary; all three must hold those types.
     */
    override fun width(): Int {
        val width = (tertiary as CustomExtendedFab).originalWidth
        // MATCH_PARENT defers to the parent size. 0 and WRAP_CONTENT fall through to the wrap
        // measurement. Any other value is used as a fixed width.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            return (primary as ParentSize).width()
        }
        if (width != 0 && width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            return width
        }
        return (secondary as WrapSize).width()
    }

    /**
     * Nesting is tracked by the tag stack alone, so the same encoder instance handles every level.
     */
    override fun beginStructure(descriptor: SerialDescriptor): StructureEncoder {
        return this
    }

    /**
     * The key must already be in the asset map, or the !! throws; only the existing asset's bitmap
     * is replaced.
     */
    fun setBitmapForKey(key: String, bitmap: Bitmap?) {
        synchronized(BITMAP_LOCK) {
            val assets = tertiary as Map<String, ImageAsset>
            assets[key]!!.bitmap = bitmap
        }
    }

    /**
     * Pops the tag that the enclosing element pushed for this structure. At the top level the
     * stack is empty, so nothing is popped. For example, a field a holding an object with field x
     * writes "a.x", and the tag "a" is removed here.
     */
    override fun endStructure() {
        if (!(primary as ArrayList<Any?>).isEmpty()) {
            popTag()
        }
    }

    /**
     * Each primitive encoder consumes the tag pushed for its element by encodeSerializableElement
     * or encodeInline.
     */
    override fun encodeByte(value: Byte) {
        putEncoded(popTag(), value)
    }

    /**
     * This and build form a builder: the backend name goes in primary, and a null name is rejected
     * at once with its own message.
     */
    fun setBackendName(backendName: String?) {
        if (backendName == null) {
            throw NullPointerException("Null backendName")
        }
        this.primary = backendName
    }

    fun pushTag(o: Any?) {
        (primary as ArrayList<Any?>).add(o)
    }

    /**
     * The loudness controller is told only when the codec was actually in the set, so a second
     * removal of the same codec does nothing.
     */
    fun removeCodec(codec: MediaCodec) {
        val removed = (primary as HashSet<Any?>).remove(codec)
        if (removed) {
            val loudnessController = tertiary as LoudnessCodecController?
            loudnessController?.removeMediaCodec(codec)
        }
    }

    override fun encodeBoolean(value: Boolean) {
        putEncoded(popTag(), value)
    }

    /**
     * The Short, Char and Byte element encoders key by the element index, while the others use the
     * descriptor's element name. For example, index 2 under parent "p" gives "p.2".
     */
    override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) {
        putEncoded(composeTag(index.toString()), value)
    }

    /**
     * A nullable serializer handles null itself. Otherwise a null value only pops the pushed tag,
     * so no map entry appears. A non-null value peeks at the tag and then lets the value's own
     * encoder pop it.
     */
    override fun encodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: KSerializer<Any?>, value: Any?
    ) {
        pushTag(composeTag(descriptor.getElementName(index)))
        if (serializer.descriptor.isNullable) {
            encodeSerializableValue(serializer, value)
            return
        }
        if (value == null) {
            encodeNull()
            return
        }
        encodeNotNullMark()
        encodeSerializableValue(serializer, value)
    }

    override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) {
        putEncoded(composeTag(index.toString()), value)
    }

    /**
     * A polymorphic value first gets an extra entry naming its concrete serial name, keyed under
     * the current tag. For example, element "shape" writes "shape.type" and then fields such as
     * "shape.radius". The value must not be null.
     */
    override fun encodeSerializableValue(serializer: KSerializer<Any?>, value: Any?) {
        if (serializer is AbstractPolymorphicSerializer<*>) {
            val actual = (serializer as AbstractPolymorphicSerializer<Any>).findPolymorphicSerializer(this, value!!)
            // the concrete type is written next to the value
            putEncoded(composeTag("type"), actual.descriptor.serialName)
            actual.serialize(this, value)
            return
        }
        serializer.serialize(this, value)
    }

    override fun layoutParams(): ViewGroup.LayoutParams {
        val fab = tertiary as CustomExtendedFab
        val width = fab.originalWidth
        val height = fab.originalHeight
        // A stored size of 0 becomes WRAP_CONTENT.
        return ViewGroup.LayoutParams(
            if (width == 0) ViewGroup.LayoutParams.WRAP_CONTENT else width,
            if (height != 0) height else ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun paddingStart(): Int {
        return (tertiary as CustomExtendedFab).originalPaddingStart
    }

    /**
     * Removes and returns the top tag; an empty stack means an encode call arrived without a
     * matching element tag.
     */
    fun popTag(): Any? {
        val stack = primary as ArrayList<Any?>
        if (stack.isEmpty()) {
            throw SerializationException("No tag in stack for requested element")
        }
        return stack.removeAt(stack.lastIndex)
    }

    /**
     * Every missing required property is added to the message. For example, when both are missing
     * it reads "Missing required properties: backendName priority". The byte array in secondary is
     * optional.
     */
    fun build(): TransportTarget {
        var str = ""
        if (primary == null) {
            str = " backendName"
        }
        if (tertiary == null) {
            str = "$str priority"
        }
        if (str.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$str")
        }
        return TransportTarget(
            primary as String,
            secondary as ByteArray?,
            tertiary as TransportPriority
        )
    }

    override fun encodeIntElement(index: Int, value: Int, descriptor: SerialDescriptor) {
        putEncoded(composeTag(descriptor.getElementName(index)), value)
    }

    /**
     * Stores the constant's element name, not its ordinal. For example, index 1 of enum {RED,
     * GREEN} is stored as "GREEN".
     */
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
        val tag = popTag() as String?
        (tertiary as LinkedHashMap<String?, String>)[tag] = enumDescriptor.getElementName(index)
    }

    override fun encodeLong(value: Long) {
        putEncoded(popTag(), value)
    }

    override fun requestPermission() {
    }

    override fun contentUri(): Uri? {
        return primary as Uri?
    }

    override fun paddingEnd(): Int {
        return (tertiary as CustomExtendedFab).originalPaddingEnd
    }

    /**
     * Pushes the element's dotted tag. The value's serializer then consumes it, either through a
     * primitive encoder or through endStructure for a nested object.
     */
    override fun encodeSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: KSerializer<Any?>, value: Any?
    ) {
        pushTag(composeTag(descriptor.getElementName(index)))
        encodeSerializableValue(serializer, value)
    }

    override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) {
        putEncoded(composeTag(descriptor.getElementName(index)), value)
    }

    /**
     * Each tag is inserted in its own transaction, so if one insert fails, the tags already
     * inserted stay committed. An empty set writes nothing.
     */
    fun insertIntoWorkDatabase(workSpecId: String, tags: LinkedHashSet<String>) {
        for (tag in tags) {
            val record = WorkTag(tag, workSpecId)
            val database = primary as WorkDatabase_Impl
            database.assertNotSuspendingTransaction()
            database.beginTransaction()
            try {
                (secondary as RowInserter).insert(record)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
    }

    /**
     * The store from primary and the context reached through tertiary's holder are combined into a
     * new UploaderClient on every call.
     */
    override fun get(): Any {
        val store = (primary as InstanceProvider).get()
        val config = (secondary as InstanceProvider).get() as SchedulerConfig
        val context = ((tertiary as ContextProvider).holder as AppContextHolder).context
        return UploaderClient(store as EventStore, context)
    }

    /**
     * requireNotNull throws IllegalArgumentException when no layout manager has been set on the
     * RecyclerView.
     */
    fun requireLayoutManager(): RecyclerView.LayoutManager {
        return requireNotNull((primary as RecyclerView).layoutManager)
    }

    /**
     * The latch is non-null only while awaitAnalyticsEvent is waiting, so events arriving at any
     * other time, or with any other name, are ignored.
     */
    override fun onEvent(name: String?, params: Bundle?) {
        val latch = tertiary as CountDownLatch?
        if (latch != null && "_ae" == name) {
            latch.countDown()
        }
    }

    override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) {
        putEncoded(composeTag(descriptor.getElementName(index)), value)
    }

    override fun beginCollection(descriptor: SerialDescriptor): StructureEncoder {
        return this
    }

    override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) {
        putEncoded(composeTag(descriptor.getElementName(index)), value)
    }

    /**
     * The copy is built with the two-argument constructor and its slots filled with clones, so it
     * shares no StateSnapshot objects with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public fun clone(): Any {
        when (kind) {
            25 -> {
                val copy = (primary as StateSnapshot).clone()
                // Only kind 25 can be cloned; each item in tertiary is cloned one by one.
                val holder = MultiTypeHolder(25, false)
                holder.primary = copy
                holder.secondary = (secondary as StateSnapshot).clone()
                holder.tertiary = ArrayList<Any?>()
                for (item in tertiary as ArrayList<StateSnapshot>) {
                    (holder.tertiary as ArrayList<Any?>).add(item.clone())
                }
                return holder
            }
            else -> throw CloneNotSupportedException()
        }
    }

    /**
     * The inline element's tag is built from its index and left on the stack for the inline
     * value's encoder to pop. For example, index 0 under "a" gives "a.0".
     */
    override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder {
        val tag = composeTag(index.toString())
        descriptor.getElementDescriptor(index)
        pushTag(tag)
        return this
    }

    override fun encodeString(value: String) {
        putEncoded(popTag(), value)
    }

    override fun linkUri(): Uri? {
        return tertiary as Uri?
    }

    /**
     * Pops the tag without writing, so a null value leaves no key in the map.
     */
    override fun encodeNull() {
        popTag()
    }

    override fun encodeInt(value: Int) {
        putEncoded(popTag(), value)
    }

    /**
     * Follows the same rules as width, except that the wrap case reads the button's last measured
     * height, which is 0 if it has not been measured yet.
     */
    override fun height(): Int {
        val height = (tertiary as CustomExtendedFab).originalHeight
        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            return (primary as ParentSize).height()
        }
        if (height != 0 && height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            return height
        }
        return (secondary as WrapSize).fab.measuredHeight
    }

    @Suppress("DEPRECATION")
    fun appendNotification(builder: StringBuilder, sbn: StatusBarNotification) {
        // A notification without a Notification object writes nothing. One with null extras writes
        // only a marker line, without the package name.
        val notification: Notification = sbn.notification ?: return
        val extras = notification.extras
        if (extras == null) {
            builder.append("extras are null")
            builder.append('\n')
            return
        }
        builder.append(sbn.packageName)
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)
        if (title != null && title.length != 0) {
            builder.append(" - ")
            builder.append(title)
        }
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)
        if (text != null && text.length > 0) {
            builder.append(" - ")
            builder.append(text)
        }
        builder.append('\n')
        builder.append("prio: ")
        builder.append(notification.priority)
        builder.append('\n')
        builder.append("has low priority: ")
        val priority = notification.priority
        // Counts both MIN and LOW as low priority, whereas the importance check below uses only
        // the minimum level.
        builder.append(priority == Notification.PRIORITY_MIN || priority == Notification.PRIORITY_LOW)
        builder.append('\n')
        builder.append("cat: ")
        builder.append(notification.category)
        builder.append('\n')
        // Sorting the keys keeps the output order stable between runs; Objects.toString prints
        // "null" for null values.
        for (key in extras.keySet().sorted()) {
            builder.append(key)
            builder.append(": ")
            builder.append(Objects.toString(extras.get(key)))
            builder.append('\n')
        }
        // One line is written for each flag that is set, in this fixed order.
        val flags = notification.flags
        if ((flags and Notification.FLAG_SHOW_LIGHTS) != 0) {
            builder.append("show_lights")
            builder.append('\n')
        }
        if ((flags and Notification.FLAG_ONGOING_EVENT) != 0) {
            builder.append("ongoing_event")
            builder.append('\n')
        }
        if ((flags and Notification.FLAG_INSISTENT) != 0) {
            builder.append("insistent")
            builder.append('\n')
        }
        if ((flags and Notification.FLAG_ONLY_ALERT_ONCE) != 0) {
            builder.append("only_alert_once")
            builder.append('\n')
        }
        if ((flags and Notification.FLAG_AUTO_CANCEL) != 0) {
            builder.append("auto_cancel")
            builder.append('\n')
        }
        if ((flags and Notification.FLAG_NO_CLEAR) != 0) {
            builder.append("no_clear")
            builder.append('\n')
        }
        if ((flags and Notification.FLAG_FOREGROUND_SERVICE) != 0) {
            builder.append("foreground_service")
            builder.append('\n')
        }
        if ((flags and Notification.FLAG_HIGH_PRIORITY) != 0) {
            builder.append("high_priority")
            builder.append('\n')
        }
        if ((flags and Notification.FLAG_LOCAL_ONLY) != 0) {
            builder.append("local_only")
            builder.append('\n')
        }
        if ((flags and Notification.FLAG_GROUP_SUMMARY) != 0) {
            builder.append("group_summary")
            builder.append('\n')
        }
        if (SdkChecks.atLeastO) {
            val currentRanking = (primary as NotificationListener).currentRanking
            val ranking = secondary as NotificationListenerService.Ranking
            // getRanking fills the shared Ranking object only when the current ranking map knows
            // this key; otherwise the whole ranking section is skipped.
            if (currentRanking != null && currentRanking.getRanking(sbn.key, ranking)) {
                builder.append("show badge/dot: ")
                builder.append(ranking.canShowBadge())
                builder.append('\n')
                builder.append("matches interruption filter: ")
                builder.append(ranking.matchesInterruptionFilter())
                builder.append('\n')
                builder.append("imp. expl.: ")
                builder.append(ranking.importanceExplanation)
                builder.append('\n')
                val importance = ranking.importance
                builder.append("importance: ")
                builder.append(importance)
                builder.append('\n')
                builder.append("low importance: ")
                // Importance 1 (minimum) or below prints true, while 2 (low) prints false.
                builder.append(importance <= NotificationManager.IMPORTANCE_MIN)
                builder.append('\n')
                if (SdkChecks.atLeastQ) {
                    val userSentiment = ranking.userSentiment
                    builder.append("sentiment: ")
                    when (userSentiment) {
                        NotificationListenerService.Ranking.USER_SENTIMENT_NEGATIVE -> {
                            builder.append("negative")
                            builder.append('\n')
                        }
                        NotificationListenerService.Ranking.USER_SENTIMENT_NEUTRAL -> {
                            builder.append("neutral")
                            builder.append('\n')
                        }
                        NotificationListenerService.Ranking.USER_SENTIMENT_POSITIVE -> {
                            builder.append("positive")
                            builder.append('\n')
                        }
                        else -> {
                            // An unrecognised sentiment value is printed as its raw number.
                            builder.append(userSentiment)
                            builder.append('\n')
                        }
                    }
                }
            }
        }
        // The trailing blank line separates this block from the next one.
        builder.append('\n')
    }

    /**
     * Stores the value's toString under the tag, so 1.5f becomes "1.5" and true becomes "true". A
     * repeated tag overwrites the earlier entry.
     */
    fun putEncoded(field: Any?, value: Any) {
        val key = field as String?
        (tertiary as LinkedHashMap<String?, String>)[key] = value.toString()
    }

    /**
     * Returns null while the backend is disabled. An identical raw query returns the cached
     * results, even when those are null. A query that normalises to empty or trivial returns null
     * and leaves the cache unchanged. Otherwise the result, null when disconnected, is cached for
     * this query, so repeating the same query keeps returning null until a different query is
     * made.
     */
    fun searchCached(query: String): SearchResults? {
        val backend = primary as SesameSearchBackend
        if (!backend.isEnabled()) return null
        val lastQuery = secondary as String?
        if (query == lastQuery) return (tertiary as SearchResults?)
        val normalized = SearchQueries.normalize(query)
        if (normalized.isEmpty()) return null
        if (SearchQueries.isTrivial(normalized)) return null
        val results: SearchResults? =
            if (!backend.isConnected()) null else SesameFrontend.search(query, 0, 8, true, null, 4)
        secondary = query
        tertiary = results
        return results
    }

    /**
     * The compare-and-store runs under the lock, and an equal state returns early without
     * notifying anyone. Listeners are notified after the lock is released. Only listeners bound to
     * this activity are updated, each getting lastState set before its callback runs.
     */
    fun onActivityStateChanged(activity: Activity, newState: LayoutInfo) {
        val lock = secondary as ReentrantLock
        lock.lock()
        try {
            val states = tertiary as WeakHashMap<Activity, LayoutInfo>
            val currentState = states[activity]
            if (newState == currentState) {
                return
            }
            states[activity] = newState
        } finally {
            lock.unlock()
        }

        val listeners = ((primary as WindowBackend).registry as ListenerRegistry).listeners
                as CopyOnWriteArrayList<ActivityListener>
        for (listener in listeners) {
            if (listener.activity == activity) {
                listener.lastState = newState
                listener.callback.accept(newState)
            }
        }
    }

    /**
     * The inner component from the optional tertiary factory may be null, in which case no host is
     * created. The content from secondary's factory is always created.
     */
    override fun create(): Component {
        val factory = tertiary as ComponentFactory?
        val component: Component? = factory?.create()
        val owner = primary as ComponentOwner
        val host = if (component != null) ComponentHost(owner) else null
        return CompositeComponent(owner, component, (secondary as ContentFactory).create(), host)
    }

    override fun description(): ClipDescription? {
        return secondary as ClipDescription?
    }

    override fun encodeChar(value: Char) {
        putEncoded(popTag(), value)
    }

    // Joins the element name to the tag on top of the stack with a dot
    fun composeTag(name: String): String {
        // An empty stack or an empty top tag gives the bare name. For example, top "a.b" with name
        // "c" gives "a.b.c".
        var parent = (primary as ArrayList<Any?>).lastOrNull() as String?
        if (parent == null) {
            parent = ""
        }
        if (parent.length == 0) {
            return name
        }
        return "$parent.$name"
    }

    override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) {
        putEncoded(composeTag(descriptor.getElementName(index)), value)
    }

    override fun options(): Options? {
        return secondary as Options?
    }

    /**
     * Returning true makes the encoder write properties that still hold their default values.
     */
    override fun shouldEncodeElementDefault(): Boolean {
        return true
    }

    /**
     * Pops and pushes back the same tag, so the inline value is written under its element's tag.
     * It throws if the stack is empty.
     */
    override fun encodeInline(descriptor: SerialDescriptor): Encoder {
        pushTag(popTag())
        return this
    }

    override fun encodeDouble(value: Double) {
        putEncoded(popTag(), value)
    }

    // Forwards the event and waits briefly for the matching "_ae" callback
    override fun awaitAnalyticsEvent(bundle: Bundle?) {
        // Synchronising on the secondary monitor allows one wait at a time per holder. The latch
        // is created before forwarding, so an event that arrives during forwarding still counts.
        // The wait ends after 500 ms or on interruption, and clearing the latch makes onEvent
        // ignore later events.
        synchronized(secondary!!) {
            Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)
            tertiary = CountDownLatch(1)
            val logger = primary as OriginEventLogger
            logger.awaitAnalyticsEvent(bundle)
            Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)
            try {
                if ((tertiary as CountDownLatch).await(
                        500L,
                        TimeUnit.MILLISECONDS
                    )
                ) {
                    Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)
                }
            } catch (e: InterruptedException) {
            }

            tertiary = null
        }
    }

    override fun encodeShort(value: Short) {
        putEncoded(popTag(), value)
    }

    override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) {
        putEncoded(composeTag(index.toString()), value)
    }

    /**
     * Returns each distinct tag once, or an empty list when none match. The cursor and statement
     * are released in finally, even if reading fails.
     */
    fun queryTags(workSpecId: String?): ArrayList<Any?> {
        val statement = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1)
        statement.bindString(1, workSpecId)
        val database = primary as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = DBUtil.query(database, statement, false)
        return try {
            val result = ArrayList<Any?>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0))
            }
            result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Reports to the UploadClient in tertiary, passing true together with the status, error and
     * body, plus the string in primary and the list in secondary.
     */
    override fun onResponse(url: String?, status: Int, error: IOException?, body: ByteArray?, headers: Map<*, *>?) {
        val list = secondary as ArrayList<Any?>?
        (tertiary as UploadClient).onUploadResult(true, status, error, body, primary as String?, list)
    }

    override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) {
        putEncoded(composeTag(descriptor.getElementName(index)), value)
    }

    fun getCurrentPosition(): Int {
        return requireLayoutManager().currentPosition()
    }

    /**
     * A model already stored under the key and of the requested class is returned. For a
     * saved-state factory with a lifecycle, its controller is attached and registered only once.
     * Any other case creates a new model through the factory.
     */
    fun getOrCreateViewModel(modelClass: ModelClass, key: String): LifecycleModel? {
        val store = primary as ModelStore
        val viewModel = store.models[key] as LifecycleModel?
        val isInstance = modelClass.isInstance(viewModel)
        val factory = secondary as ModelFactory
        if (isInstance) {
            if (factory is SavedStateFactory) {
                val lifecycle = factory.lifecycle
                if (lifecycle != null) {
                    val registry = factory.registry
                    val controller =
                        viewModel!!.getCloseable<HandleController>("androidx.lifecycle.savedstate.vm.tag")
                    if (controller != null) {
                        if (!controller.attached) {
                            controller.attached = true
                            lifecycle.addObserver(controller)
                            val handle = controller.handle
                            registry.registerProvider(controller.key, handle.provider)
                            val state = lifecycle.currentState
                            // A lifecycle that is past INITIALIZED but not yet STARTED defers to a
                            // RecreationObserver. Otherwise recreation handling runs immediately.
                            if (state != Lifecycle.State.INITIALIZED && !state.isAtLeast(Lifecycle.State.STARTED)) {
                                lifecycle.addObserver(RecreationObserver(lifecycle, 1, registry))
                                return viewModel
                            }
                            registry.runOnNextRecreation()
                            return viewModel
                        }
                    }
                }
            }
            return viewModel
        }
        val extras = MutableExtras(tertiary as Extras)
        extras.set(ExtrasKeys.MODEL_KEY, key)
        // Older factories without the extras overload are reached by falling back on
        // AbstractMethodError: first the class-and-extras overload, then the class-only one.
        val created: LifecycleModel = try {
            factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            try {
                factory.create(modelClass.javaType(), extras)
            } catch (e1: AbstractMethodError) {
                factory.create(modelClass.javaType())
            }
        }
        // A model that was already under this key is cleared once the new one replaces it.
        val previous = store.models.put(key, created) as LifecycleModel?
        previous?.`clear$lifecycle_viewmodel_release`()
        return created
    }

    override fun encodeFloat(value: Float) {
        putEncoded(popTag(), value)
    }
}
