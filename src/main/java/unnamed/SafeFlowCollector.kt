package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

// Runs the block against a SafeCollector wrapping the downstream collector,
// releasing it once the block finishes or fails.
class SafeFlowCollector<T>(
    private val block: suspend FlowCollector<T>.() -> Unit
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // Captures the collecting coroutine's context.
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            block(safeCollector)
        } finally {
            // This runs whether the block completes, throws or is cancelled.
            safeCollector.releaseIntercepted()
        }
    }
}
