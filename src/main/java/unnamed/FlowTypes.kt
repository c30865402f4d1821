/*
 * Small building blocks for collecting flows: collector interfaces, value holders, a stop
 * exception, and a collector that enforces which coroutine its emissions come from. ValueHandler
 * keeps the latest emitted value. It uses Sentinels.NO_VALUE to tell an empty slot apart from a
 * null value.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** Receives the values of a flow one by one. */
interface ValueCollector {
    suspend fun emit(value: Any?)
}

/** A mutable slot for one value. */
class Holder(@JvmField var value: Any? = null)

/** Counts the values seen so far. */
class Counter(var count: Int = 0)

/** Marks a block that may suspend. */
interface SuspendBlock

/** A suspending predicate or transformation of one value. */
fun interface EffectBlock<T> : SuspendBlock {
    suspend fun invoke(value: T): Any?
}

/** Thrown to stop a collection early; owner tells whose stop it is. */
class StopCollectingException(val owner: Any) : Exception("Flow was aborted, no more elements needed")

/**
 * Passes values to collector while the emitting coroutine keeps the collector's job, and refuses
 * them once released.
 */
class SafeCollector<T>(private val collector: FlowCollector<T>, private val collectContext: CoroutineContext) : FlowCollector<T> {
    private var released = false

    override suspend fun emit(value: T) {
        // After releaseIntercepted, any emit fails with IllegalStateException instead of reaching
        // collector.
        check(!released) { "Flow emission after the collector was released" }
        // Compares Job identity, so emitting from another launched coroutine, or from inside a
        // withContext that has its own Job, throws here.
        check(currentCoroutineContext()[Job] === collectContext[Job]) { "Flow invariant is violated: emission from another coroutine" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}

enum class LoadState { Refresh, LoadAppend, Error }

object Sentinels {
    /** Stands for "no value yet", as opposed to a null value. */
    @JvmField
    val NO_VALUE = Any()
}

/** Keeps the latest value a flow gives; resetValue forgets it. */
open class ValueHandler : FlowCollector<Any?> {
    /**
     * Starts at NO_VALUE, so a stored null can be told apart from nothing received yet.
     */
    var value: Any? = Sentinels.NO_VALUE

    override suspend fun emit(value: Any?) {
        this.value = value
    }

    fun resetValue() {
        value = Sentinels.NO_VALUE
    }

    suspend fun emitValue(value: Any?) = emit(value)
}

interface EmitOwner

/** Owns a sink whose collect may suspend (then it returns COROUTINE_SUSPENDED). */
class EmitOwnerImpl(@JvmField val sink: Sink) : EmitOwner {
    fun interface Sink {
        fun collect(continuation: Continuation<Any?>, value: Any?): Any?
    }
}

/** The start policy of a shared flow. */
interface SharingStrategy
