/*
 * Unit tests for hand-built flow pieces: a callback channel flow, a context-checking flow, a
 * collector wrapper whose integer mode picks drop, take-while or first, a transform, load-state
 * collection, an emit adapter and sharing-mode names. Most collect directly in runBlocking and
 * check the values seen or the exception that stops collection.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class FlowPiecesTest {
    private class ListCollector : ValueCollector {
        val values = mutableListOf<Any?>()
        override suspend fun emit(value: Any?) {
            values += value
        }
    }

    private fun callbackFlow(block: suspend kotlinx.coroutines.channels.ProducerScope<Int>.() -> Unit) =
        CallbackChannelFlow(block, EmptyCoroutineContext, Channel.BUFFERED, BufferOverflow.SUSPEND)

    @Test
    fun callbackChannelFlowNeedsAwaitClose() = runBlocking {
        val flow = callbackFlow { send(1); send(2); channel.close(); awaitClose() }
        assertEquals(listOf(1, 2), flow.toList())
        // buffer() on this flow returns another CallbackChannelFlow rather than wrapping it, and
        // it still yields both values after flowOn.
        assertTrue(flow.buffer(1) is CallbackChannelFlow<*>)
        assertEquals(listOf(1, 2), flow.buffer(1).flowOn(Dispatchers.Default).toList())
        try {
            // A block that returns without awaitClose makes collection fail with an
            // IllegalStateException naming awaitClose.
            callbackFlow { trySend(1) }.toList()
            fail()
        } catch (e: IllegalStateException) {
            assertTrue(e.message!!.contains("awaitClose"))
        }
    }

    @Test
    fun safeFlowDeliversInCollectorContextOnly() = runBlocking {
        assertEquals(listOf(1, 2), SafeFlowCollector<Int> { emit(1); emit(2) }.toList())
        try {
            // Emitting from another dispatcher breaks the flow's context invariant and is refused.
            SafeFlowCollector<Int> { withContext(Dispatchers.Default) { emit(1) } }.toList()
            fail()
        } catch (e: IllegalStateException) {
            assertTrue(e.message!!.contains("invariant"))
        }
    }

    @Test
    fun dropTakeWhileAndFirstModes() = runBlocking {
        val dropped = ListCollector()
        // Mode 0 with a Counter drops the first value, so 1 is skipped.
        val drop = FlowCollectorWrapper(Counter(), dropped, 0)
        for (v in 1..3) drop.emit(v)
        assertEquals(listOf(2, 3), dropped.values)

        val taken = ListCollector()
        // Mode 1 passes values while the predicate holds; the first failing value, 3, throws
        // StopCollectingException owned by this wrapper, and 4 is never seen.
        val takeWhile = FlowCollectorWrapper(EffectBlock<Any?> { (it as Int) < 3 }, taken, 1)
        try {
            for (v in 1..4) takeWhile.emit(v)
            fail()
        } catch (e: StopCollectingException) {
            assertSame(takeWhile, e.owner)
        }
        assertEquals(listOf(1, 2), taken.values)

        val holder = Holder()
        // The two-argument form stores the first value matching the predicate in the holder and
        // then stops collection.
        val first = FlowCollectorWrapper(holder, EffectBlock { it == 2 })
        first.emit(1)
        assertEquals(null, holder.value)
        try {
            first.emit(2)
            fail()
        } catch (e: StopCollectingException) {
            assertEquals(2, holder.value)
        }
    }

    @Test
    fun transformEmitsEachValueTransformed() = runBlocking {
        val seen = mutableListOf<Int>()
        val collector = FlowCollector<Int> { seen += it }
        val transform = TransformCollector<Int, Int> { it * 10 }
        transform.collect(collector, 1)
        transform.collect(collector, 2)
        assertEquals(listOf(10, 20), seen)
    }

    @Test
    fun loadStateCollect() = runBlocking {
        val handler = ValueHandler()
        // Refresh collects the flow and leaves its last value, 2; LoadAppend leaves the handler as
        // is; Error stores the passed value, even the NO_VALUE sentinel.
        collectLoadState(LoadState.Refresh, flowOf(1, 2), handler, null)
        assertEquals(2, handler.value)
        collectLoadState(LoadState.LoadAppend, flowOf(3), handler, 4)
        assertEquals(2, handler.value)
        collectLoadState(LoadState.Error, flowOf(3), handler, 5)
        assertEquals(5, handler.value)
        collectLoadState(LoadState.Error, flowOf(3), handler, Sentinels.NO_VALUE)
        assertSame(Sentinels.NO_VALUE, handler.value)
    }

    @Test
    fun emitterPassesSuspensionThrough() {
        // emit is called reflectively with a hand-made continuation so its raw return value can be
        // inspected.
        val emit = EmitterAdapter::class.java.getMethod("emit", Any::class.java, Continuation::class.java)
        val continuation = Continuation<Unit>(EmptyCoroutineContext) {}
        // COROUTINE_SUSPENDED is passed back as is, while a finished result, here the value 1, is
        // returned as Unit.
        assertSame(COROUTINE_SUSPENDED, emit.invoke(EmitterAdapter(EmitOwnerImpl { _, _ -> COROUTINE_SUSPENDED }), 1, continuation))
        assertSame(Unit, emit.invoke(EmitterAdapter(EmitOwnerImpl { _, v -> v }), 1, continuation))
    }

    @Test
    fun sharingModesPrintTheirNames() {
        // Modes 9 and 10 print their sharing names; EAGERLY falls back to the default Object form.
        assertEquals("SharingStarted.Eagerly", SharingStartedImpl(9).toString())
        assertEquals("SharingStarted.Lazily", SharingStartedImpl(10).toString())
        assertTrue(SharingStartedImpl.EAGERLY.toString().startsWith("unnamed.SharingStartedImpl@"))
    }
}
