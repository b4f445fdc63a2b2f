/*
 * Robolectric tests of four holders. A properties-style format flattens a nested serializable
 * object into dotted keys. Work tags are stored in WorkManager's database, where a repeated tag is
 * ignored. A builder names the required fields it is missing. A MultiTypeHolder of kind 25 clones
 * its state objects deeply.
 */
package app.launcher.model

import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.WorkSpec
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataHoldersTest {
    /**
     * The fixtures cover an enum, an inline value class, a nullable field and a sealed subclass
     * with a serial name, so each encoding path meets the format.
     */
    enum class Size { SMALL, LARGE }
    @Serializable @JvmInline value class Id(val raw: Int)
    @Serializable sealed class Shape
    @Serializable @SerialName("circle") class Circle(val radius: Int) : Shape()
    @Serializable class Inner(val size: Size, val note: String?)
    @Serializable class Outer(val id: Id, val inner: Inner, val shape: Shape)

    @Test
    fun encodesNestedValueUnderDottedKeys() {
        val format = PropertiesFormat()
        val map = format.encodeToMap(Outer.serializer(), Outer(Id(7), Inner(Size.LARGE, null), Circle(3)))
        /**
         * Trace: the value class unwraps to its raw 7, inner.size holds the enum name, and the
         * null note adds no key. The sealed shape gets a shape.type key holding its serial name
         * beside its own radius.
         */
        assertEquals(mapOf("id" to "7", "inner.size" to "LARGE", "shape.type" to "circle", "shape.radius" to "3"), map)
        /**
         * A top-level primitive has no property to key it, so encoding it fails.
         */
        assertThrows(SerializationException::class.java) { format.encodeToMap(Int.serializer(), 1) }
    }

    @Test
    fun storesAndReadsWorkTags() {
        // The query executor runs each task inline, so every database call finishes before the
        // next line. The work spec goes in first because tag rows refer to it.
        val database = WorkDatabase.create(RuntimeEnvironment.getApplication(), { it.run() }, true)
        database.workSpecDao().insertWorkSpec(WorkSpec("work", "Worker"))
        val holder = MultiTypeHolder(database as WorkDatabase_Impl)
        holder.insertIntoWorkDatabase("work", linkedSetOf("a"))
        // a tag stored again is ignored
        holder.insertIntoWorkDatabase("work", linkedSetOf("b", "a"))
        // Sorted because row order is not part of the check; a single "a" shows that the repeated
        // tag was ignored.
        assertEquals(listOf("a", "b"), holder.queryTags("work").map { it as String }.sorted())
        // A work id with no tags gives an empty result, not null.
        assertEquals(0, holder.queryTags("other").size)
    }

    @Test
    fun buildsTransportTargetOrNamesMissingFields() {
        // With kind 0 the holder acts as the builder, and build checks both required fields.
        val builder = MultiTypeHolder(0, false)
        val missing = assertThrows(IllegalStateException::class.java) { builder.build() }
        // Both missing fields are named in one message.
        assertEquals("Missing required properties: backendName priority", missing.message)
        // A null backend name is refused when it is set, before build is ever called.
        assertThrows(NullPointerException::class.java) { builder.setBackendName(null) }
        builder.setBackendName("cct")
        // This kind keeps the priority in tertiary.
        builder.tertiary = TransportPriority.HIGHEST
        val target = builder.build()
        assertEquals("cct", target.backendName)
        assertEquals(TransportPriority.HIGHEST, target.priority)
    }

    @Test
    fun clonesKind25DeeplyAndRefusesOthers() {
        // Kind 25 supports clone; kind 0, checked at the end, does not.
        val holder = MultiTypeHolder(25, false)
        val item = StateSnapshot()
        holder.primary = StateSnapshot()
        holder.secondary = StateSnapshot()
        holder.tertiary = arrayListOf(item)
        val copy = holder.clone() as MultiTypeHolder
        // Each state object, the one inside the list included, must be a new instance in the copy,
        // not only the holder and the list.
        assertNotSame(holder.primary, copy.primary)
        assertNotSame(copy.primary, copy.secondary as StateSnapshot)
        assertNotSame(item, (copy.tertiary as List<*>).single() as StateSnapshot)
        assertThrows(CloneNotSupportedException::class.java) { MultiTypeHolder(0, false).clone() }
    }
}
