/*
 * A zero-argument action whose behaviour depends on kind. Kind 0 clears a form by setting the
 * first two states to null and the text state to an empty string. Any other kind treats the fields
 * as a lifecycle owner, a minimum lifecycle state and an action. It runs the action only when the
 * current state is at least that minimum; for example, a minimum of RESUMED skips the action while
 * the lifecycle is only STARTED.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StateResetAction implements Function0 {
   public final int kind;
   public final Object secondState;
   public final Object stateHolder;
   public final Object textState;

   public StateResetAction(Object stateHolder, Object secondState, Object textState, int kind) {
      this.kind = kind;
      this.stateHolder = stateHolder;
      this.secondState = secondState;
      this.textState = textState;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            ((MutableState)this.stateHolder).setValue((Object)null);
            ((MutableState)this.secondState).setValue((Object)null);
            ((MutableState)this.textState).setValue("");
            return Unit.INSTANCE;
         default:
            Function0 action = (Function0)this.textState;
            // Here textState holds an action, not text.
            // As dropUnlessStateIsAtLeast: the action runs only while the lifecycle is at least the state.
            if (((LifecycleOwner)this.stateHolder).getLifecycle().getCurrentState().isAtLeast((Lifecycle.State)this.secondState)) {
               action.invoke();
            }
            return Unit.INSTANCE;
      }
   }
}
