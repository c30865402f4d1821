package unnamed;

import kotlin.jvm.internal.Lambda;

/** A Kotlin lambda of the given arity. */
public abstract class LambdaBase<R> extends Lambda<R> {
   public LambdaBase(int arity) {
      super(arity);
   }
}
