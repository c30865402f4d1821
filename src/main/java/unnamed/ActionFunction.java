/*
 * A Function1 whose invoke ignores its argument and always returns Unit, whatever kind holds.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Kind 15: the empty descriptor builder action; it adds nothing. */
public final class ActionFunction implements Function1 {
   public final int kind;

   public ActionFunction(int kind) {
      this.kind = kind;
   }

   @Override
   public Object invoke(Object value) {
      return Unit.INSTANCE;
   }
}
