/*
 * Wraps a collector so that each emitted value is skipped, forwarded or captured, depending on
 * mode. The shared state and downstream objects are cast to whatever types that mode expects.
 * Modes 1 and 2 end collection early by throwing StopCollectingException carrying this wrapper.
 */
package unnamed

class FlowCollectorWrapper : ValueCollector {
    val mode: Int
    val state : Any
    val downstream : Any

    constructor(state : Any, downstream : ValueCollector, mode: Int) {
        this.mode = mode
        this.state = state
        this.downstream = downstream
    }

    constructor(holder: Holder, predicate : EffectBlock<Any?>) {
        mode = 2
        state = predicate
        downstream = holder
    }

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val counter = state as Counter
                val count = counter . count
                // If count starts at 0, the first value is swallowed while count becomes 1, and
                // every later value passes downstream.
                if (count >= 1) {
                    (downstream as ValueCollector).emit(value)
                } else {
                    counter . count = count + 1
                }
            }
            1 -> {

                if (!((state as EffectBlock<Any?>).invoke(value) as Boolean)) throw StopCollectingException(this)
                (downstream as ValueCollector).emit(value)
            }
            else -> {

                if ((state as EffectBlock<Any?>).invoke(value) as Boolean) {
                    (downstream as Holder).value = value
                    throw StopCollectingException(this)
                }

            }
        }
    }

}
