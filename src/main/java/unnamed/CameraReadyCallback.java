package unnamed;

import kotlin.jvm.functions.Function2;

/** Told the ImageCapture and Camera once the camera is bound. */
public interface CameraReadyCallback extends Function2 {
}
