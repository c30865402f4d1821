/*
 * Minimal kotlinx.serialization descriptor machinery plus serializers-module registration.
 * SerialDescriptors.buildSerialDescriptor runs a builder action that adds named elements through
 * SerialDescriptorBuilder.addElement. It then freezes those elements into a SerialDescriptorImpl,
 * whose lookups are index based. ModuleBuilder stores serializers and providers in maps keyed by
 * TypeKey and refuses a second registration unless overwriting is allowed. The collection and map
 * bases route element printing through ElementDescriptorMapper.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package unnamed

import android.os.Handler
import android.os.Message
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.encoding.CompositeDecoder
import java.util.function.IntFunction

/** The 16 bits of an unsigned short. */
data class UShortValue(@JvmField val data: Short) {
    /**
     * Reads the 16 bits as unsigned: a data of -1 prints as 65535.
     */
    override fun toString() = data.toUShort().toString()
}

/** A descriptor without elements of one primitive kind. */
class PrimitiveDescriptor(override val serialName: String, override val kind: PrimitiveKind) : SerialDescriptor {
    /**
     * With no elements, every index-based lookup throws, and getElementIndex always answers
     * UNKNOWN_NAME.
     */
    override val elementsCount = 0
    override fun getElementName(index: Int): String = throw IndexOutOfBoundsException("$serialName has no elements")
    override fun getElementIndex(name: String) = CompositeDecoder.UNKNOWN_NAME
    override fun getElementDescriptor(index: Int): SerialDescriptor = throw IndexOutOfBoundsException("$serialName has no elements")
    override fun getElementAnnotations(index: Int): List<Annotation> = throw IndexOutOfBoundsException("$serialName has no elements")
    override fun isElementOptional(index: Int): Boolean = throw IndexOutOfBoundsException("$serialName has no elements")
    override fun toString() = "PrimitiveDescriptor($serialName)"
}

/** Element names and descriptors by index. */
open class IndexedDescriptor(@JvmField val elementNames: Array<String>, @JvmField val elementDescriptors: Array<SerialDescriptor>)

/** A descriptor built by SerialDescriptors.buildSerialDescriptor; prints as name(element: type, ...). */
class SerialDescriptorImpl(
    override val serialName: String,
    override val kind: SerialKind,
    elementNames: Array<String>,
    elementDescriptors: Array<SerialDescriptor>,
    private val typeParameters: Array<SerialDescriptor>
) : IndexedDescriptor(elementNames, elementDescriptors), SerialDescriptor {
    override val elementsCount get() = elementNames.size
    override fun getElementName(index: Int) = elementNames[index]
    /**
     * indexOf gives -1 for an unknown name, which maps to UNKNOWN_NAME. addElement keeps names
     * unique, so any hit is the only match.
     */
    override fun getElementIndex(name: String) = elementNames.indexOf(name).takeIf { it >= 0 } ?: CompositeDecoder.UNKNOWN_NAME
    override fun getElementDescriptor(index: Int) = elementDescriptors[index]
    /**
     * Indexing elementNames makes a bad index throw ArrayIndexOutOfBoundsException. Valid indices
     * get no annotations here and are never optional below.
     */
    override fun getElementAnnotations(index: Int) = emptyList<Annotation>().also { elementNames[index] }
    override fun isElementOptional(index: Int) = false.also { elementNames[index] }
    /**
     * Each element index is passed through ElementDescriptorMapper kind 7, and the pieces are
     * joined inside name(...).
     */
    override fun toString() = (0 until elementsCount).joinToString(", ", "$serialName(", ")") { ElementDescriptorMapper(this, 7).invoke(it).toString() }
}

/** Collects the elements of a descriptor being built. */
class SerialDescriptorBuilder(val serialName: String) {
    val elementNames = mutableListOf<String>()
    val elementDescriptors = mutableListOf<SerialDescriptor>()

    companion object {
        @JvmStatic
        fun addElement(builder: SerialDescriptorBuilder, name: String, descriptor: SerialDescriptor) {
            // A repeated name throws IllegalArgumentException and leaves both lists unchanged, so
            // indices stay aligned between names and descriptors.
            require(name !in builder.elementNames) { "Element with name '$name' is already registered in ${builder.serialName}" }
            builder.elementNames += name
            builder.elementDescriptors += descriptor
        }
    }
}

object SerialDescriptors {
    /** Runs builderAction on a fresh builder and describes what it added. */
    @JvmStatic
    fun buildSerialDescriptor(
        serialName: String,
        kind: SerialKind,
        typeParameters: Array<SerialDescriptor>,
        builderAction: (SerialDescriptorBuilder) -> Any?
    ): SerialDescriptor {
        // A blank name such as "  " throws IllegalArgumentException before the builder action
        // runs.
        require(serialName.isNotBlank()) { "Blank serial names are prohibited" }
        val builder = SerialDescriptorBuilder(serialName)
        // builderAction's return value is ignored; only what it added to the builder counts.
        builderAction(builder)
        // toTypedArray copies the lists, so the descriptor does not see later changes to the
        // builder.
        return SerialDescriptorImpl(serialName, kind, builder.elementNames.toTypedArray(), builder.elementDescriptors.toTypedArray(), typeParameters)
    }
}

/** The entry names of an enum being described. */
class ElementSource(@JvmField val names: Array<String>)

class PolymorphicHolder(@JvmField val baseClass: Any)

class TripleHolder(@JvmField val first: KSerializer<Any?>, @JvmField val second: KSerializer<Any?>, @JvmField val third: KSerializer<Any?>)

fun interface IntToValueMapper : IntFunction<Any?>

/** A collection that prints itself as "(this Collection)" where it contains itself. */
abstract class CollectionBase<E> : AbstractCollection<E>() {
    /**
     * Each element is rendered through ElementDescriptorMapper kind 0 and wrapped in square
     * brackets.
     */
    override fun toString() = joinToString(", ", "[", "]") { ElementDescriptorMapper(this, 0).invoke(it).toString() }
}

/** A map that prints itself as "(this Map)" where it is its own key or value. */
abstract class MapBase<K, V> : AbstractMap<K, V>() {
    /**
     * Each entry is rendered through ElementDescriptorMapper kind 1 inside braces.
     */
    override fun toString() = entries.joinToString(", ", "{", "}") { ElementDescriptorMapper(this, 1).invoke(it).toString() }
}

/** The key of a class registered in a serializers module. */
data class TypeKey(val jClass: Class<*>)

/** Registers serializers for classes; the hook ArgumentCollector forwards to. */
interface ModuleCollector {
    fun polymorphicDefault(baseClass: TypeKey, provider: (Any?) -> Any?)
    fun polymorphicDefaultDeserializer(baseClass: TypeKey, provider: (Any?) -> Any?)
    fun polymorphic(baseClass: TypeKey, actualClass: TypeKey, serializer: KSerializer<Any?>)
    fun contextual(kClass: TypeKey, provider: ActionFunction)
    fun contextual(kClass: TypeKey, serializer: KSerializer<Any?>)
}

interface ModuleMarker

class ProviderWrapper(val provider: ActionFunction)

class SerializerWrapper(val serializer: KSerializer<Any?>)

/** The registrations of a serializers module; a second one for the same key needs allowOverwrite. */
class ModuleBuilder {
    /**
     * These maps are keyed by base class, except polymorphicSerializers, which is keyed by the
     * pair of base class and actual class.
     */
    val defaultSerializers = HashMap<TypeKey, (Any?) -> Any?>()
    val defaultDeserializers = HashMap<TypeKey, (Any?) -> Any?>()
    val polymorphicSerializers = HashMap<Pair<TypeKey, TypeKey>, KSerializer<Any?>>()
    val contextualSerializers = HashMap<TypeKey, Any>()

    fun defaultPolymorphic(baseClass: TypeKey, provider: (Any?) -> Any?, allowOverwrite: Boolean) =
        register(defaultSerializers, baseClass, provider, allowOverwrite)

    fun defaultPolymorphicDeserializer(baseClass: TypeKey, provider: (Any?) -> Any?, allowOverwrite: Boolean) =
        register(defaultDeserializers, baseClass, provider, allowOverwrite)

    fun polymorphic(baseClass: TypeKey, actualClass: TypeKey, serializer: KSerializer<Any?>, allowOverwrite: Boolean) =
        register(polymorphicSerializers, baseClass to actualClass, serializer, allowOverwrite)

    fun contextual(kClass: TypeKey, provider: Any, allowOverwrite: Boolean) =
        register(contextualSerializers, kClass, provider, allowOverwrite)

    private fun <K, V> register(map: HashMap<K, V>, key: K, value: V, allowOverwrite: Boolean) {
        // Without allowOverwrite, registering the same key twice throws IllegalArgumentException;
        // with it, the newer value replaces the older one.
        require(allowOverwrite || key !in map) { "$key is already registered" }
        map[key] = value
    }
}

/** The callback of ArgumentCollector's main-looper handler; it handles no message itself. */
class MainHandlerCallback(val owner: ArgumentCollector) : Handler.Callback {
    /**
     * Returning false lets the Handler fall through to its own handleMessage for every message.
     */
    override fun handleMessage(msg: Message) = false
}
