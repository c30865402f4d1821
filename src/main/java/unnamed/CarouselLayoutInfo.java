/*
 * Reports the space and offsets that a CarouselLayoutManager gives its content, with the
 * orientation fixed to horizontal in the super call. Width is the manager's full width, and height
 * excludes only the bottom padding, while the top padding is reported separately. The left offset
 * is always 0, and the right offset depends on layout direction.
 */
package unnamed;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselLayoutInfo extends LayoutInfoBase {
   public final CarouselLayoutManager layoutManager;

   public CarouselLayoutInfo(CarouselLayoutManager layoutManager) {
      super(CarouselLayoutManager.HORIZONTAL);
      this.layoutManager = layoutManager;
   }

   @Override
   public final int getAvailableHeight() {
      CarouselLayoutManager manager = this.layoutManager;
      // Top padding is not subtracted here because getTopPadding reports it apart.
      return manager.getHeight() - manager.getPaddingBottom();
   }

   @Override
   public final int getAvailableWidth() {
      return this.layoutManager.getWidth();
   }

   @Override
   public final int getLeftOffset() {
      return 0;
   }

   @Override
   public final int getRightOffset() {
      CarouselLayoutManager manager = this.layoutManager;
      int offset;
      // The right offset is the full width when a horizontal layout runs right to left, otherwise 0.
      if (manager.isHorizontal() && manager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
         // For example, a right-to-left carousel 1080 pixels wide reports a right offset of 1080.
         offset = manager.getWidth();
      } else {
         offset = 0;
      }

      return offset;
   }

   @Override
   public final int getTopPadding() {
      return this.layoutManager.getPaddingTop();
   }
}
