package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies a suspending transformation to each value and emits the result downstream.
 */
internal class TransformCollector<T,R>(private val transform: suspend (T) -> R) {
    /**
     * Collects values and applies the transformation.
     * 1. Transform the value using the provided transformation function.
     * 2. Emit the transformed value to the downstream collector.
     */
    suspend fun collect(collector: FlowCollector<R>, value: T) {
        // 1
        val transformed = transform(value)
        // 2
        collector.emit(transformed)
    }
}
