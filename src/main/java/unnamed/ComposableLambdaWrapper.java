/*
 * Acts as a two-argument Compose restart lambda that calls a composable again with the stored
 * changed flags, choosing the call by kind. Kind 0 recomposes the dialog host for a
 * DialogNavigator target, and any other kind invokes a ComposableLambda target. Both branches only
 * unbox or touch the incoming flags and return Unit.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.navigation.compose.DialogHostKt;
import androidx.navigation.compose.DialogNavigator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableLambdaWrapper implements Function2 {
   public final int kind;
   public final int changed;
   public final Object target;

   public ComposableLambdaWrapper(Object target, int changed, int kind) {
      this.kind = kind;
      this.target = target;
      this.changed = changed;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      int kind = this.kind;
      Composer composer = (Composer)composerArg;
      Integer flags = (Integer)changedArg;
      switch (kind) {
         case 0: {
            // Kind 0 is the dialog host's restart lambda: it recomposes the host with changed and its
            // lowest bit set; the incoming flags are only unboxed.
            int flagValue = flags;
            DialogHostKt.DialogHost((DialogNavigator)this.target, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
            return Unit.INSTANCE;
         }
         default: {
            // Dereferencing the flags makes a null value throw NullPointerException, though the
            // value itself is not used.
            flags.getClass();
            // The lowest bit is set before updateChangedFlags, so a stored changed of 6 is passed
            // as 7.
            int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
            ((ComposableLambda)this.target).invoke(composer, updatedFlags);
            return Unit.INSTANCE;
         }
      }
   }
}
