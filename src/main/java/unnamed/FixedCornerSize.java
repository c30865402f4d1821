/*
 * A corner size that ignores the bounds and returns the same value every time, with equality and
 * hash based on that value.
 */
package unnamed;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class FixedCornerSize implements CornerSize {
   public final float size;

   public FixedCornerSize(float size) {
      this.size = size;
   }

   @Override
   public final float getCornerSize(RectF bounds) {
      return this.size;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FixedCornerSize)) {
         return false;
      } else {
         // Equal only to another FixedCornerSize whose size matches under float ==.
         return this.size == ((FixedCornerSize)other).size;
      }
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(new Object[]{this.size});
   }
}
