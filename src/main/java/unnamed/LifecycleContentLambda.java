/*
 * A Compose restart lambda that calls CameraCaptureScreen again with the captured context,
 * lifecycle owner and both callbacks. The incoming flags are only unboxed, so null throws. The
 * stored changed flags get their lowest bit set before updateChangedFlags, so a stored 4 is passed
 * as 5. The lambda returns Unit.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LifecycleContentLambda implements Function2 {
   public final Context context;
   public final LifecycleOwner lifecycleOwner;
   public final int changed;
   public final Function2 onCameraReady;
   public final Function1 onEvent;

   public LifecycleContentLambda(Context context, LifecycleOwner lifecycleOwner, Function2 onCameraReady, Function1 onEvent, int changed) {
      this.context = context;
      this.lifecycleOwner = lifecycleOwner;
      this.onCameraReady = onCameraReady;
      this.onEvent = onEvent;
      this.changed = changed;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer)composerArg;
      ((Integer)changedArg).intValue();
      int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
      CameraScreenKt.CameraCaptureScreen(this.context, this.lifecycleOwner, this.onCameraReady, this.onEvent, composer, flags);
      return Unit.INSTANCE;
   }
}
