/*
 * Robolectric tests of MultiTypeHolder wrapping service-side collaborators. They cover a cached
 * search backend, a window-state relay to one activity's listeners, a cached file fetch, a wait
 * for an analytics echo with a timeout, an upload response handler, a view-model store with
 * saved-state handles, and a few small factories and holders.
 */
package app.launcher.model

import android.app.Activity
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class ServiceHoldersTest {
    /**
     * A subclass, so the test can tell a newly created model from the plain one already stored.
     */
    class Model : LifecycleModel()

    @Test
    fun searchAsksOnceAndSkipsWhatItCannotAnswer() {
        val backend = SesameSearchBackend(true, true)
        val holder = MultiTypeHolder(backend)
        /**
         * An answerable query returns results carrying the query and a limit of 8.
         */
        val results = holder.searchCached(" Mail")!!
        assertEquals(" Mail" to 8, results.query to results.limit)
        /**
         * A query the backend cannot answer gives null.
         */
        assertNull(holder.searchCached("?!"))
        /**
         * The same query again returns the cached result object.
         */
        assertSame(results, holder.searchCached(" Mail"))
        backend.connected = false
        /**
         * While the backend is disconnected, a new query gives null.
         */
        assertNull(holder.searchCached("maps"))
        backend.enabled = false
        /**
         * Disabled, even the cached query gives null, so the enabled check comes before the cache.
         */
        assertNull(holder.searchCached(" Mail"))
    }

    @Test
    fun windowStateReachesThatActivitysListenersOnce() {
        val activity = Activity()
        val seen = ArrayList<LayoutInfo>()
        val backend = WindowBackend()
        val listener = ActivityListener(activity) { seen.add(it) }
        // Two listeners, each tied to a different activity; only the first one belongs to the
        // activity whose state changes.
        backend.registry.listeners.addAll(listOf(listener, ActivityListener(Activity()) { seen.add(it) }))
        val holder = MultiTypeHolder(backend)
        holder.onActivityStateChanged(activity, LayoutInfo(1080, 1920))
        holder.onActivityStateChanged(activity, LayoutInfo(1080, 1920))
        // The same state sent twice reaches the listener once, and the other activity's listener
        // sees nothing.
        assertEquals(listOf(LayoutInfo(1080, 1920)), seen)
        // The listener also keeps the last state it saw.
        assertEquals(LayoutInfo(1080, 1920), listener.lastState)
    }

    @Test
    fun fetchIsKeptAndAFailedOneRetried() = runBlocking {
        // A temp file path deleted at once, so the first load finds no file.
        val file = File.createTempFile("fetch", null).apply { delete(); deleteOnExit() }
        val holder = MultiTypeHolder(ResourceFetcher(), FetchConfig())
        val key = ResourceKey(file)
        // The failed load is not cached, so after the file is written the next load succeeds.
        assertThrows(FileNotFoundException::class.java) { runBlocking { MultiTypeHolder.loadCached(holder, key) } }
        file.writeText("a")
        val first = MultiTypeHolder.loadCached(holder, key)
        file.writeText("b")
        // An equal new key returns the first result, so the changed contents "b" are never read.
        assertSame(first, MultiTypeHolder.loadCached(holder, ResourceKey(file)))
        assertEquals("a", String(first.bytes))
        Unit
    }

    @Test
    fun analyticsEchoEndsTheWaitElseItTimesOut() {
        val logger = OriginEventLogger()
        val holder = MultiTypeHolder(logger)
        // Returns how many milliseconds one awaitAnalyticsEvent call blocks.
        fun waitMillis() = System.nanoTime().also { holder.awaitAnalyticsEvent(Bundle()) }.let { (System.nanoTime() - it) / 1_000_000 }
        // While the logger has receivers, the event echoes back quickly.
        assertTrue(waitMillis() < 400)
        logger.receivers.clear()
        // With no receivers nothing echoes, so the call waits out a timeout of at least 500 ms.
        assertTrue(waitMillis() >= 500)
        // A wait that timed out leaves nothing in tertiary.
        assertNull(holder.tertiary)
    }

    @Test
    fun uploadResultIsRecordedForItsAppAndBatch() {
        val client = UploadClient()
        val batch = arrayListOf<Any?>("event")
        // Built with an app id and a batch, the holder acts as the response callback, here given
        // status 200 and nulls.
        MultiTypeHolder("app-1", batch, client, 0, false).onResponse(null, 200, null, null, null)
        val result = client.results.single()
        assertEquals("app-1" to 200, result.appId to result.status)
        // The batch arrives as the same list object.
        assertSame(batch, result.batch)
    }

    @Test
    fun viewModelIsKeptOrCreatedAndItsHandleAttachedOnce() {
        // A lifecycle owner whose state the test moves by hand.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        val saved = ArrayList<String>()
        // The factory records each saved-state key and recreation hook it is asked to register,
        // and it creates models by reflection.
        val factory = object : SavedStateFactory {
            override val lifecycle = owner.lifecycle
            override val registry = object : StateRegistry {
                override fun registerProvider(key: String, provider: () -> Map<String, Any?>) { saved.add(key) }
                override fun runOnNextRecreation() { saved.add("recreation") }
            }
            override fun create(type: Class<out LifecycleModel>) = type.newInstance()
        }
        val store = ModelStore()
        var closed = false
        // A model of the wrong class stored under "k", with a closeable that shows whether the
        // model is cleared.
        store.models["k"] = LifecycleModel().apply { closeables["c"] = Closeable { closed = true } }
        val holder = MultiTypeHolder(store, factory, Extras(), 0, false)
        val model = holder.getOrCreateViewModel(ModelClass(Model::class.java), "k")!!
        // Asking for Model under "k" replaces the stored LifecycleModel: the old model's closeable
        // is closed and the new Model is stored under the key.
        assertTrue(model is Model && closed && store.models["k"] === model)
        // Asked again, the holder returns the stored Model.
        assertSame(model, holder.getOrCreateViewModel(ModelClass(Model::class.java), "k"))
        // A handle controller under the saved-state tag is what makes later lookups register its
        // handle.
        model.closeables["androidx.lifecycle.savedstate.vm.tag"] = HandleController("h", StateHandle())
        owner.registry.currentState = Lifecycle.State.CREATED
        // Two lookups while CREATED register the provider for "h" once.
        repeat(2) { holder.getOrCreateViewModel(ModelClass(Model::class.java), "k") }
        assertEquals(listOf("h"), saved)
        // The recreation hook is requested only once the owner reaches STARTED.
        owner.registry.currentState = Lifecycle.State.STARTED
        assertEquals(listOf("h", "recreation"), saved)
    }

    @Test
    fun otherHoldersHandOnWhatTheyHold() {
        val context = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("content://media/1")
        val options = Options()
        val info = MultiTypeHolder(null, uri, options, 0)
        // The holder hands back the uri and the options it was built with.
        assertEquals(uri to options, info.contentUri() to info.options())
        val owner = object : ComponentOwner {}
        val component = object : Component {}
        val built = MultiTypeHolder(owner, ContentFactory { "content" }, ComponentFactory { component }, 0, false).create()
        // create wraps the content with a host that holds the owner and the factory's component.
        assertEquals(owner to component, (built as CompositeComponent).host!!.owner to built.component)
        // Without a component factory, the result has no host.
        assertNull((MultiTypeHolder(owner, ContentFactory { "content" }, null, 0, false).create() as CompositeComponent).host)
        val store = EventStore()
        val contextProvider = object : ContextProvider { override val holder = AppContextHolder(context) }
        // get builds a client from the two providers and the context holder; the client keeps the
        // event store and the application context.
        val client = MultiTypeHolder(InstanceProvider { store }, InstanceProvider { SchedulerConfig() }, contextProvider, 0, false).get()
        assertEquals(store to context, (client as UploaderClient).store to client.context)
        val codec = MediaCodec.createByCodecName("c2.android.aac.decoder")
        val codecs = MultiTypeHolder(3)
        (codecs.primary as HashSet<Any?>).add(codec)
        // Removing the codec takes it out of the holder's set.
        codecs.removeCodec(codec)
        assertTrue((codecs.primary as HashSet<*>).isEmpty())
        val frame = MultiTypeHolder(object : FrameTarget {})
        // A frame-target holder makes a FrameTask that points back to the holder itself.
        assertSame(frame, (frame.secondary as FrameTask).holder)
    }
}
