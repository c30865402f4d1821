package unnamed;

import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedDispatcher;

public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {
   public final int kind;
   public final Object target;

   public BackInvokedCallbackAdapter(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   public final void onBackInvoked() {
      // Kind 0 passes the target, a Callback, to OnBackPressedDispatcher.Api33Impl.a; any other
      // kind runs it as a Runnable.
      switch (this.kind) {
         case 0:
            OnBackPressedDispatcher.Api33Impl.a((Callback)this.target);
            break;
         default:
            ((Runnable)this.target).run();
      }
   }
}
