package app.launcher.model

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.Closeable

class ModelStore {
    val models = HashMap<String, LifecycleModel>()
}

open class LifecycleModel {
    // Objects that live as long as the model, by key; the Closeable ones are closed with it
    val closeables = HashMap<String, Any>()

    fun <T> getCloseable(key: String) = closeables[key] as T?

    fun `clear$lifecycle_viewmodel_release`() {
        for (value in closeables.values) (value as? Closeable)?.close()
    }
}

class ModelClass(private val type: Class<out LifecycleModel>) {
    fun isInstance(model: Any?) = type.isInstance(model)

    fun javaType() = type
}

// A factory need only create from the class; the richer forms fall back to that
interface ModelFactory {
    fun create(type: Class<out LifecycleModel>): LifecycleModel

    fun create(type: Class<out LifecycleModel>, extras: Extras) = create(type)

    fun create(type: ModelClass, extras: Extras) = create(type.javaType(), extras)
}

interface SavedStateFactory : ModelFactory {
    val lifecycle: Lifecycle?
    val registry: StateRegistry
}

interface StateRegistry {
    fun registerProvider(key: String, provider: () -> Map<String, Any?>)
    fun runOnNextRecreation()
}

// A model's saved values; the registry asks the provider for them when it saves state
class StateHandle {
    val values = HashMap<String, Any?>()
    val provider = { HashMap(values) }
}

// Keeps a state handle attached to one lifecycle until it is destroyed
class HandleController(val key: String, val handle: StateHandle) : LifecycleEventObserver {
    var attached = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            attached = false
            source.lifecycle.removeObserver(this)
        }
    }
}

// Waits for the lifecycle event with ordinal event (1 is ON_START), then has the registry run recreation
class RecreationObserver(val lifecycle: Lifecycle, val event: Int, val registry: StateRegistry) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event.ordinal == this.event) {
            lifecycle.removeObserver(this)
            registry.runOnNextRecreation()
        }
    }
}

open class Extras {
    val values = LinkedHashMap<Any, Any?>()
}

class MutableExtras(initial: Extras) : Extras() {
    init {
        values.putAll(initial.values)
    }

    fun set(key: Any, value: Any?) {
        values[key] = value
    }
}

object ExtrasKeys {
    const val MODEL_KEY = "model_key"
}
