package unnamed;

import kotlin.jvm.functions.Function0;

public final class ViewCallbackRunnable implements Runnable {
   public final int kind;
   public final Function0 target;

   public ViewCallbackRunnable(Function0 target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      // Kind 0 is AndroidViewHolder's deferred update, any other kind ViewKt's posted action; both
      // invoke the target.
      switch (this.kind) {
         case 0:
            this.target.invoke();
            break;
         default:
            this.target.invoke();
      }
   }
}
