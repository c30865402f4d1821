package unnamed;

import androidx.compose.ui.viewinterop.AndroidViewHolder;
import androidx.core.view.ViewKt;

public final class ViewCallbackRunnable implements Runnable {
   public final int kind;
   public final Callback target;

   public ViewCallbackRunnable(Callback target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      // Kind 0 goes to AndroidViewHolder; any other kind goes to ViewKt, with the same target.
      switch (this.kind) {
         case 0:
            AndroidViewHolder.a(this.target);
            break;
         default:
            ViewKt.a(this.target);
      }
   }
}
