/*
 * Dispatches on load state: Refresh forwards the flow into the handler, LoadAppend does nothing,
 * and Error emits the result or resets when it is the NO_VALUE sentinel.
 */
package unnamed

import kotlinx.coroutines.flow.Flow

internal suspend fun collectLoadState(
    state: LoadState,
    collectState: Flow<Any?>,
    collector: ValueHandler,
    result: Any?
) {
    when (state) {
        LoadState.Refresh -> {
            collectState.collect(collector)
        }
        LoadState.LoadAppend -> {
        }
        LoadState.Error -> {
            if (result === Sentinels.NO_VALUE) {
                collector.resetValue()
            } else {
                collector.emitValue(result)
            }
        }
    }
}
