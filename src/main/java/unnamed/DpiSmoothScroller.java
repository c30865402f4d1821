/*
 * A LinearSmoothScroller whose scroll speed scales with screen density.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class DpiSmoothScroller extends LinearSmoothScroller {
   @Override
   public final float calculateSpeedPerPixel(DisplayMetrics metrics) {
      // Gives milliseconds per pixel: at 400 dpi each pixel takes 0.25 ms, so denser screens move
      // each pixel faster.
      return 100.0F / metrics.densityDpi;
   }

   public DpiSmoothScroller(Context context) {
      super(context);
   }
}
