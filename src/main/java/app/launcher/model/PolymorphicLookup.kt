@file:OptIn(InternalSerializationApi::class)
@file:Suppress("UNCHECKED_CAST")

package app.launcher.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.findPolymorphicSerializer
import kotlinx.serialization.internal.AbstractPolymorphicSerializer

typealias PolymorphicBase = AbstractPolymorphicSerializer<*>

object PolymorphicLookup {
    /** The serializer of the concrete class of [value], registered under the base of [serializer]. */
    fun find(serializer: PolymorphicBase, encoder: Encoder, value: Any?): SerializationStrategy<Any?> =
        (serializer as AbstractPolymorphicSerializer<Any>).findPolymorphicSerializer(encoder, value!!)
            as SerializationStrategy<Any?>
}
