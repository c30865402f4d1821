package unnamed;

import androidx.camera.video.AudioSpec;
import android.util.Range;

import androidx.camera.video.VideoSpec;
import androidx.core.util.Consumer;

import java.util.Objects;

public final class RecorderBuilderConsumer implements Consumer {
   public final int kind;
   public final int value;

   public RecorderBuilderConsumer(int value, int kind) {
      this.kind = kind;
      this.value = value;
   }

   @Override
   public final void accept(Object builder) {
      // Kind 0 (bitrate) configures a VideoSpec.Builder and kind 1 (audio source) an
      // AudioSpec.Builder with the captured value, as Recorder.Builder's setters do; the default
      // (aspect ratio) expects a VideoSpec.Builder.
      switch(this.kind) {
         case 0:
            ((VideoSpec.Builder)builder).setBitrate(new Range<>(this.value, this.value));
            break;
         case 1:
            ((AudioSpec.Builder)builder).setSource(this.value);
            break;
         default:
            // Recorder.Builder's aspect ratio lambda calls VideoSpec.Builder.setAspectRatio, which
            // is package-private; outside CameraX only Recorder.Builder.setAspectRatio sets it.
            Objects.requireNonNull((VideoSpec.Builder)builder);
      }
   }
}
