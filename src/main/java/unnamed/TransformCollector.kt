package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies a suspending transformation to each value and emits the result downstream.
 */
internal class TransformCollector<T,R>(private val transform: suspend (T) -> R) {
    /**
     * Collects values and applies the transformation.
     */
    suspend fun collect(collector: FlowCollector<R>, value: T) {
        val transformed = transform(value)
        collector.emit(transformed)
    }
}
