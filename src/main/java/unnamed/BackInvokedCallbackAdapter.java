package unnamed;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {
   public final int kind;
   public final Object target;

   public BackInvokedCallbackAdapter(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   public final void onBackInvoked() {
      // Kind 0 invokes the target, a function, as OnBackPressedDispatcher.Api33Impl's back callback
      // does; any other kind runs it as a Runnable.
      switch (this.kind) {
         case 0:
            ((Function0)this.target).invoke();
            break;
         default:
            ((Runnable)this.target).run();
      }
   }
}
