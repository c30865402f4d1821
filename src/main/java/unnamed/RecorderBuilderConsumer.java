package unnamed;

import androidx.camera.video.AudioSpec;
import androidx.camera.video.Recorder;
import androidx.camera.video.VideoSpec;
import androidx.core.util.Consumer;

public final class RecorderBuilderConsumer implements Consumer {
   public final int kind;
   public final int value;

   public RecorderBuilderConsumer(int value, int kind) {
      this.kind = kind;
      this.value = value;
   }

   @Override
   public final void accept(Object builder) {
      // Kind 0 and the default configure a VideoSpec.Builder, kind 1 an AudioSpec.Builder, each
      // with the captured value.
      switch(this.kind) {
         case 0:
            Recorder.Builder.c(this.value, (VideoSpec.Builder)builder);
            break;
         case 1:
            Recorder.Builder.b(this.value, (AudioSpec.Builder)builder);
            break;
         default:
            Recorder.Builder.d(this.value, (VideoSpec.Builder)builder);
      }
   }
}
