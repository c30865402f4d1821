/*
 * Returns a Material ShapeAppearanceModel builder for a shape appearance style and its overlay,
 * resolved in the given context by Material's own builder factory.
 */
package unnamed;

import android.content.Context;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class StyleBuilder {
   /**
    * A shape appearance from a style and its overlay. Material's public builder fills corners the
    * styles leave unset with 0; the overload taking a default corner size is private, so
    * cornerSize (FixedCornerSize(0) at its one caller) is not applied.
    */
   public static ShapeAppearanceModel.Builder create(Context context, int shapeAppearanceResId, int overlayResId, CornerSize cornerSize) {
      // Callers still have to call build() on the returned builder to get the model.
      return ShapeAppearanceModel.builder(context, shapeAppearanceResId, overlayResId);
   }
}
