@file:OptIn(ExperimentalSerializationApi::class)
@file:Suppress("UNCHECKED_CAST")

package app.launcher.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder

/** A kotlinx encoder that takes the calls of a serializer in the project's own forms. */
interface StructureEncoder : CompositeEncoder, Encoder {
    fun endStructure()
    fun encodeIntElement(index: Int, value: Int, descriptor: SerialDescriptor)
    fun encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: KSerializer<Any?>, value: Any?)
    fun encodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: KSerializer<Any?>, value: Any?)
    fun shouldEncodeElementDefault(): Boolean
    fun beginCollection(descriptor: SerialDescriptor): StructureEncoder
    fun encodeSerializableValue(serializer: KSerializer<Any?>, value: Any?)

    override fun endStructure(descriptor: SerialDescriptor) = endStructure()

    override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) =
        encodeIntElement(index, value, descriptor)

    override fun <T> encodeSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T
    ) = encodeSerializableElement(descriptor, index, serializer as KSerializer<Any?>, value)

    override fun <T : Any> encodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T?
    ) = encodeNullableSerializableElement(descriptor, index, serializer as KSerializer<Any?>, value)

    override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int) = shouldEncodeElementDefault()

    override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder =
        beginCollection(descriptor)

    override fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) =
        encodeSerializableValue(serializer as KSerializer<Any?>, value)
}
