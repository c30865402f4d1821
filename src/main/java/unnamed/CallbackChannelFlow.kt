package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlin.coroutines.CoroutineContext

/**
 * Channel flow driven by a callback-registering block that must end with awaitClose.
 */
@OptIn(InternalCoroutinesApi::class)
internal class CallbackChannelFlow<T>(
    private val transformBlock: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Collects emissions by invoking the block and verifying cleanup.
     * Side effects: May throw IllegalStateException if awaitClose was not used.
     */
    override suspend fun collectTo(scope: ProducerScope<T>) {
        transformBlock(scope)
        if (!scope.channel.isClosedForSend)
            // The block returned while the channel was still open for send, so it never suspended
            // in awaitClose. Registered callbacks would then have no cleanup on external
            // cancellation, so this fails loudly instead.
            throw IllegalStateException(
                "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
                "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
                "See callbackFlow API documentation for the details.")
    }

    /**
     * Creates a new instance of this flow with the given context, capacity, and overflow behavior.
     */
    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> = CallbackChannelFlow(transformBlock, context, capacity, onBufferOverflow)

    /**
     * create is used when operators such as buffer or flowOn fuse this flow. It reuses the same
     * block with the new context, capacity and overflow settings.
     */
    override fun toString(): String = "block[$transformBlock] -> ${super.toString()}"

}
