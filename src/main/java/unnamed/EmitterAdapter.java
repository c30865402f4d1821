/*
 * Forwards each emitted value to the owner's sink, passing the continuation first. If the sink
 * suspends, COROUTINE_SUSPENDED is returned so the caller suspends; any other result is replaced
 * by Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmitterAdapter implements FlowCollector {
   public final EmitOwner owner;

   public EmitterAdapter(EmitOwner owner) {
      this.owner = owner;
   }

   @Override
   public final Object emit(Object value, Continuation continuation) {
      Object result = ((EmitOwnerImpl)this.owner).sink.collect(continuation, value);
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }
}
