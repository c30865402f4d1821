package unnamed;

import android.net.Uri;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.VideoSpec;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Consumer;

/**
 * kind picks the types: 0 expects a Recorder and a Uri, 1 a QualitySelector and a
 * VideoSpec.Builder, and any other kind completes a future with a SurfaceRequest.Result.
 */
public final class ConsumerDispatch implements Consumer {
   public final int kind;
   public final Object target;

   public ConsumerDispatch(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void accept(Object value) {
      switch(this.kind) {
         case 0:
            Recorder.g((Recorder)this.target, (Uri)value);
            break;
         case 1:
            Recorder.Builder.a((QualitySelector)this.target, (VideoSpec.Builder)value);
            break;
         default:
            ((CallbackToFutureAdapter.Completer)this.target).set((SurfaceRequest.Result)value);
      }
   }
}
