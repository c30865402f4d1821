package unnamed;

import android.net.Uri;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.VideoSpec;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Consumer;
import java.util.Objects;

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
            // The recorder's own lambda stores the URI in a private field that no public API
            // sets, so the URI is only checked here.
            Objects.requireNonNull((Recorder)this.target);
            Objects.requireNonNull((Uri)value);
            break;
         case 1:
            ((VideoSpec.Builder)value).setQualitySelector((QualitySelector)this.target);
            break;
         default:
            ((CallbackToFutureAdapter.Completer)this.target).set((SurfaceRequest.Result)value);
      }
   }
}
