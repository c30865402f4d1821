/*
 * Unit tests that check kotlinx.serialization helpers only by what shows from outside. Serializers
 * go through Json both ways, and descriptors are compared by their toString text.
 * ArgumentCollector is judged by the items it gathers or the registrations it passes to a
 * ModuleBuilder. The integer given to several constructors selects the behavior under test. Most
 * assertions pin exact strings, so a change to names, separators or order fails here first.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.EmptySerializersModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SerializationPiecesTest {
    /**
     * Checks both the exact text and that decoding gives an object equal to value, so the decoded
     * type's equals matters too.
     */
    private fun roundTrip(s: KSerializer<Any?>, value: Any?, json: String) {
        assertEquals(json, Json.encodeToString(s, value))
        assertEquals(value, Json.decodeFromString(s, json))
    }

    private fun build(source: Any, kind: Int) =
        SerialDescriptors.buildSerialDescriptor("X", StructureKind.CLASS, arrayOf(), ElementDescriptorMapper(source, kind)).toString()

    @Test
    fun booleanRoundTrips() {
        roundTrip(BooleanSerializer.instance, true, "true")
        roundTrip(BooleanSerializer.instance, false, "false")
    }

    @Test
    fun ushortTravelsUnsigned() = roundTrip(UShortSerializer.instance, UShortValue(-1), "65535")

    @Test
    fun unitIsAnEmptyObjectAndRejectsElements() {
        val s = UnitSerializer()
        roundTrip(s, Unit, "{}")
        // The empty parentheses mean the descriptor named kotlin.Unit lists no elements.
        assertEquals("kotlin.Unit()", (s as KSerializer<*>).descriptor.toString())
        // Json fails first on {"a":1} (unknown key), so a decoder offering element 2 drives the check.
        val decoder = object : AbstractDecoder() {
            override val serializersModule = EmptySerializersModule()
            override fun decodeElementIndex(descriptor: SerialDescriptor) = 2
        }
        assertEquals("Unexpected index 2", assertThrows(SerializationException::class.java) { s.deserialize(decoder) }.message)
    }

    @Test
    fun enumEntriesArePrefixed() {
        // Each entry name becomes a descriptor named Color, a dot and the entry, in input order.
        val d = DescriptorArrayProvider(2, "Color", ElementSource(arrayOf("RED", "GREEN"))).invoke() as Array<*>
        assertEquals(listOf("Color.RED", "Color.GREEN"), d.map { (it as SerialDescriptor).serialName })
    }

    @Test
    fun textKinds() {
        val user = SerialDescriptors.buildSerialDescriptor("User", StructureKind.CLASS, arrayOf()) {
            SerialDescriptorBuilder.addElement(it, "id", Int.serializer().descriptor)
        }
        assertEquals("User(id: kotlin.Int)", user.toString())
        assertEquals("id: kotlin.Int", ElementDescriptorMapper(user, 10).invoke(0))
        val map = object : MapBase<Any, Any>() {
            // The only entry maps the map to itself, so toString must print (this Map) on both
            // sides instead of recursing.
            override val entries: Set<Map.Entry<Any, Any>> get() = setOf(java.util.AbstractMap.SimpleEntry<Any, Any>(this, this))
        }
        assertEquals("{(this Map)=(this Map)}", map.toString())
        val list = object : CollectionBase<Any>() {
            override val size = 2
            override fun iterator() = listOf(this, 1).iterator()
        }
        assertEquals("[(this Collection), 1]", list.toString())
        assertEquals("v3", ElementDescriptorMapper(IntToValueMapper { "v$it" }, 2).invoke(3))
    }

    @Test
    fun polymorphicIsTypeThenValue() = assertEquals(
        "X(type: kotlin.String, value: kotlinx.serialization.Polymorphic<Number>)",
        build(PolymorphicHolder(kotlin.jvm.internal.ClassReference(Number::class.java)), 8))

    @Test
    fun tripleElementsInOrder() = assertEquals(
        "X(first: kotlin.Boolean, second: kotlin.UShort, third: kotlin.Unit)",
        build(TripleHolder(BooleanSerializer.instance, UShortSerializer.instance, UnitSerializer()), 11))

    @Test
    fun collectorSpreadsContainers() {
        val c = ArgumentCollector(0)
        c.add(0)
        // Arrays, lists, Iterables and Iterators are spread item by item, while the empty array
        // and null add nothing.
        listOf(arrayOf(1), emptyArray<Any>(), listOf(2), Iterable { listOf(3).iterator() }, listOf(4).iterator(), null).forEach(c::spread)
        assertEquals(listOf(0, 1, 2, 3, 4), c.data)
        val e = assertThrows(UnsupportedOperationException::class.java) { c.spread("5") }
        assertEquals("Don't know how to spread class java.lang.String", e.message)
    }

    @Test
    fun nameCollectorPrintsBracketed() = assertEquals("<name>", ArgumentCollector("name", 6).toString())

    @Test
    fun moduleRegistrationsOverwrite() {
        val b = ModuleBuilder()
        val c = ArgumentCollector(b, 7)
        val k = TypeKey(Any::class.java)
        val s = BooleanSerializer.instance
        val p = ActionFunction(15)
        // Each registration is made twice with the same keys and must not throw.
        repeat(2) {
            c.polymorphicDefault(k, p); c.polymorphicDefaultDeserializer(k, p); c.polymorphic(k, k, s)
            // A provider registered after a serializer for the same key replaces it, and is stored
            // wrapped in a ProviderWrapper.
            c.contextual(k, s); c.contextual(k, p)
        }
        assertEquals(listOf(p, p, s), listOf(b.defaultSerializers[k], b.defaultDeserializers[k], b.polymorphicSerializers[k to k]))
        assertEquals(p, (b.contextualSerializers[k] as ProviderWrapper).provider)
    }

    @Test
    fun handlerOwnerUsesMainLooperOffMainThread() {
        var error: Throwable? = null
        // The constructor runs on a new thread, which has no Looper of its own, and must not throw
        // there.
        thread { error = runCatching { ArgumentCollector() }.exceptionOrNull() }.join()
        assertNull(error)
    }
}
