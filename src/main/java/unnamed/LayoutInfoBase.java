/*
 * Abstract base for layout metrics: subclasses report the available size, the side offsets and the
 * top padding, with the orientation fixed at construction.
 */
package unnamed;

/** The space a layout manager gives its children. */
public abstract class LayoutInfoBase {
   public final int orientation;

   public LayoutInfoBase(int orientation) {
      this.orientation = orientation;
   }

   public abstract int getAvailableHeight();

   public abstract int getAvailableWidth();

   public abstract int getLeftOffset();

   public abstract int getRightOffset();

   public abstract int getTopPadding();
}
