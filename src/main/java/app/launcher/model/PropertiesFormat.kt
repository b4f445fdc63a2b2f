package app.launcher.model

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/** Encodes a value into a flat map whose keys are the dotted paths of its properties. */
class PropertiesFormat(val module: SerializersModule = EmptySerializersModule()) {
    @Suppress("UNCHECKED_CAST")
    fun <T> encodeToMap(serializer: SerializationStrategy<T>, value: T): Map<String, String> {
        val encoder = MultiTypeHolder(this)
        encoder.encodeSerializableValue(serializer, value)
        return encoder.tertiary as Map<String, String>
    }
}
