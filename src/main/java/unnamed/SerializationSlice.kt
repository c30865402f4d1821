@file:OptIn(ExperimentalSerializationApi::class)

package unnamed

import android.os.Handler
import android.os.Message
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeDecoder
import java.util.function.IntFunction

/** A serializer of untyped values, usable wherever kotlinx takes a KSerializer. */
interface Serializer : KSerializer<Any?>

/** A SerializationException whose second argument is unused. */
class SerializationException(message: String, unused: Int) : kotlinx.serialization.SerializationException(message)

object StringConcat {
    @JvmStatic
    fun concat(value: Int, prefix: String) = prefix + value
}

object StringBuilderHelper {
    @JvmStatic
    fun appendWithSuffix(suffix: Char, text: String, builder: StringBuilder) = builder.append(text).append(suffix).toString()
}

object LazyFactory {
    @JvmStatic
    fun <T> lazy(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> = kotlin.lazy(mode, initializer)
}

object PrimitiveKinds {
    @JvmField
    val BOOLEAN: PrimitiveKind = PrimitiveKind.BOOLEAN
}

object SerialKinds {
    /** The kind of one enum entry's descriptor. */
    @JvmField
    val kind: SerialKind = StructureKind.OBJECT
}

object PolymorphicKinds {
    @JvmField
    val OPEN: SerialKind = PolymorphicKind.OPEN
}

object UnsignedKinds {
    /** The primitive an unsigned short travels as. */
    @JvmField
    val kind: KSerializer<Short> = Short.serializer()
}

object StringSerializer {
    @JvmField
    val descriptor: SerialDescriptor = String.serializer().descriptor
}

object CoroutineUtils {
    @JvmStatic
    fun createInlineDescriptor(name: String, valueSerializer: KSerializer<*>) = InlineDescriptor(name, valueSerializer)
}

/** The 16 bits of an unsigned short. */
data class UShortValue(@JvmField val data: Short) {
    override fun toString() = data.toUShort().toString()
}

/** A descriptor without elements of one primitive kind. */
class PrimitiveDescriptor(override val serialName: String, override val kind: PrimitiveKind) : SerialDescriptor {
    override val elementsCount = 0
    override fun getElementName(index: Int): String = throw IndexOutOfBoundsException("$serialName has no elements")
    override fun getElementIndex(name: String) = CompositeDecoder.UNKNOWN_NAME
    override fun getElementDescriptor(index: Int): SerialDescriptor = throw IndexOutOfBoundsException("$serialName has no elements")
    override fun getElementAnnotations(index: Int): List<Annotation> = throw IndexOutOfBoundsException("$serialName has no elements")
    override fun isElementOptional(index: Int): Boolean = throw IndexOutOfBoundsException("$serialName has no elements")
    override fun toString() = "PrimitiveDescriptor($serialName)"
}

/**
 * The descriptor of an inline class holding one primitive value. It equals any inline descriptor
 * of the same name and value, and hashes as kotlinx's inline descriptors do (name, then element names
 * and kinds, times 31), so formats treat it like their own.
 */
class InlineDescriptor(override val serialName: String, private val valueSerializer: KSerializer<*>) : SerialDescriptor {
    override val kind: SerialKind = StructureKind.CLASS
    override val isInline = true
    override val elementsCount = 1
    override fun getElementName(index: Int) = "value"
    override fun getElementIndex(name: String) = if (name == "value") 0 else CompositeDecoder.UNKNOWN_NAME
    override fun getElementDescriptor(index: Int) = valueSerializer.descriptor
    override fun getElementAnnotations(index: Int) = emptyList<Annotation>()
    override fun isElementOptional(index: Int) = false

    override fun equals(other: Any?) = other is SerialDescriptor && other.isInline && other.serialName == serialName &&
        other.elementsCount == 1 && other.getElementDescriptor(0).serialName == valueSerializer.descriptor.serialName

    override fun hashCode(): Int {
        val value = valueSerializer.descriptor
        // kotlinx's inline descriptors multiply the plugin-generated hash by 31 once more.
        return (((serialName.hashCode() * 31 + 1) * 31 + (31 + value.serialName.hashCode())) * 31 + (31 + value.kind.hashCode())) * 31
    }
}

/** Element names and descriptors by index. */
open class IndexedDescriptor(@JvmField val elementNames: Array<String>, @JvmField val elementDescriptors: Array<SerialDescriptor>)

/** A descriptor built by Intrinsics.buildSerialDescriptor; prints as name(element: type, ...). */
class SerialDescriptorImpl(
    override val serialName: String,
    override val kind: SerialKind,
    elementNames: Array<String>,
    elementDescriptors: Array<SerialDescriptor>,
    private val typeParameters: Array<SerialDescriptor>
) : IndexedDescriptor(elementNames, elementDescriptors), SerialDescriptor {
    override val elementsCount get() = elementNames.size
    override fun getElementName(index: Int) = elementNames[index]
    override fun getElementIndex(name: String) = elementNames.indexOf(name).takeIf { it >= 0 } ?: CompositeDecoder.UNKNOWN_NAME
    override fun getElementDescriptor(index: Int) = elementDescriptors[index]
    override fun getElementAnnotations(index: Int) = emptyList<Annotation>().also { elementNames[index] }
    override fun isElementOptional(index: Int) = false.also { elementNames[index] }
    override fun toString() = (0 until elementsCount).joinToString(", ", "$serialName(", ")") { ElementDescriptorMapper(this, 7).invoke(it).toString() }
}

/** Collects the elements of a descriptor being built. */
class SerialDescriptorBuilder(val serialName: String) {
    val elementNames = mutableListOf<String>()
    val elementDescriptors = mutableListOf<SerialDescriptor>()

    companion object {
        @JvmStatic
        fun addElement(builder: SerialDescriptorBuilder, name: String, descriptor: SerialDescriptor) {
            require(name !in builder.elementNames) { "Element with name '$name' is already registered in ${builder.serialName}" }
            builder.elementNames += name
            builder.elementDescriptors += descriptor
        }
    }
}

object Intrinsics {
    @JvmStatic
    fun checkNotNullParameter(value: Any?, name: String) = kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name)

    /** Runs builderAction on a fresh builder and describes what it added. */
    @JvmStatic
    fun buildSerialDescriptor(
        serialName: String,
        kind: SerialKind,
        typeParameters: Array<SerialDescriptor>,
        builderAction: (SerialDescriptorBuilder) -> Any?
    ): SerialDescriptor {
        require(serialName.isNotBlank()) { "Blank serial names are prohibited" }
        val builder = SerialDescriptorBuilder(serialName)
        builderAction(builder)
        return SerialDescriptorImpl(serialName, kind, builder.elementNames.toTypedArray(), builder.elementDescriptors.toTypedArray(), typeParameters)
    }
}

/** The entry names of an enum being described. */
class ElementSource(@JvmField val names: Array<String>)

/** A class named in a descriptor. */
class ClassReference(val jClass: Class<*>) {
    val className: String get() = jClass.simpleName
}

class PolymorphicHolder(@JvmField val baseClass: Any)

class TripleHolder(@JvmField val first: Serializer, @JvmField val second: Serializer, @JvmField val third: Serializer)

fun interface IntToValueMapper : IntFunction<Any?>

/** A collection that prints itself as "(this Collection)" where it contains itself. */
abstract class CollectionBase<E> : AbstractCollection<E>() {
    override fun toString() = joinToString(", ", "[", "]") { ElementDescriptorMapper(this, 0).invoke(it).toString() }
}

/** A map that prints itself as "(this Map)" where it is its own key or value. */
abstract class MapBase<K, V> : AbstractMap<K, V>() {
    override fun toString() = entries.joinToString(", ", "{", "}") { ElementDescriptorMapper(this, 1).invoke(it).toString() }
}

/** The key of a class registered in a serializers module. */
data class TypeKey(val jClass: Class<*>)

/** Registers serializers for classes; the hook ArgumentCollector forwards to. */
interface ModuleCollector {
    fun polymorphicDefault(baseClass: TypeKey, provider: (Any?) -> Any?)
    fun polymorphicDefaultDeserializer(baseClass: TypeKey, provider: (Any?) -> Any?)
    fun polymorphic(baseClass: TypeKey, actualClass: TypeKey, serializer: Serializer)
    fun contextual(kClass: TypeKey, provider: ActionFunction)
    fun contextual(kClass: TypeKey, serializer: Serializer)
}

interface ModuleMarker

class ProviderWrapper(val provider: ActionFunction)

class SerializerWrapper(val serializer: Serializer)

/** The registrations of a serializers module; a second one for the same key needs allowOverwrite. */
class ModuleBuilder {
    val defaultSerializers = HashMap<TypeKey, (Any?) -> Any?>()
    val defaultDeserializers = HashMap<TypeKey, (Any?) -> Any?>()
    val polymorphicSerializers = HashMap<Pair<TypeKey, TypeKey>, Serializer>()
    val contextualSerializers = HashMap<TypeKey, Any>()

    fun defaultPolymorphic(baseClass: TypeKey, provider: (Any?) -> Any?, allowOverwrite: Boolean) =
        register(defaultSerializers, baseClass, provider, allowOverwrite)

    fun defaultPolymorphicDeserializer(baseClass: TypeKey, provider: (Any?) -> Any?, allowOverwrite: Boolean) =
        register(defaultDeserializers, baseClass, provider, allowOverwrite)

    fun polymorphic(baseClass: TypeKey, actualClass: TypeKey, serializer: Serializer, allowOverwrite: Boolean) =
        register(polymorphicSerializers, baseClass to actualClass, serializer, allowOverwrite)

    fun contextual(kClass: TypeKey, provider: Any, allowOverwrite: Boolean) =
        register(contextualSerializers, kClass, provider, allowOverwrite)

    private fun <K, V> register(map: HashMap<K, V>, key: K, value: V, allowOverwrite: Boolean) {
        require(allowOverwrite || key !in map) { "$key is already registered" }
        map[key] = value
    }
}

/** The callback of ArgumentCollector's main-looper handler; it handles no message itself. */
class MainHandlerCallback(val owner: ArgumentCollector) : Handler.Callback {
    override fun handleMessage(msg: Message) = false
}
