package unnamed;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

public final class TypefaceHelper {
   /**
    * The typeface with the configuration's font weight adjustment (API 31+) applied, or null when
    * there is nothing to adjust.
    */
   public static Typeface forConfiguration(Configuration configuration, Typeface typeface) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && typeface != null && configuration.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED
            && configuration.fontWeightAdjustment != 0) {
         int weight = Math.min(Math.max(typeface.getWeight() + configuration.fontWeightAdjustment, 1), 1000);
         return Typeface.create(typeface, weight, typeface.isItalic());
      }
      return null;
   }
}
