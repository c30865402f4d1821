package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambda;

public final class ComposableInvoker {
   /** Composes lambda with the given changed flags. */
   public static void render(ComposableLambda lambda, Composer composer, int flags) {
      lambda.invoke(composer, flags);
   }
}
