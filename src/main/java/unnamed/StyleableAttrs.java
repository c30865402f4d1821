package unnamed;

import com.google.android.material.R;

/** Attribute arrays for obtainStyledAttributes; the order fixes the indices the readers use. */
public final class StyleableAttrs {
   /**
    * 0 textSize, 1 typeface, 2 textStyle, 3 textColor, 4 textColorHint, 5 textColorLink,
    * 6 shadowColor, 7 shadowDx, 8 shadowDy, 9 shadowRadius, 10 android:fontFamily,
    * 11 textFontWeight, 12 fontFamily, 13 fontVariationSettings, 14 textAllCaps.
    */
   public static final int[] TextAppearance = {
      android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor,
      android.R.attr.textColorHint, android.R.attr.textColorLink, android.R.attr.shadowColor, android.R.attr.shadowDx,
      android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.fontFamily, android.R.attr.textFontWeight,
      R.attr.fontFamily, R.attr.fontVariationSettings, R.attr.textAllCaps};
   /** 0 letterSpacing. */
   public static final int[] FontFamily = {android.R.attr.letterSpacing};
   /**
    * 0 insetLeft, 1 insetRight, 2 insetTop, 3 insetBottom, 4 itemFillColor, 5 itemShapeAppearance,
    * 6 itemShapeAppearanceOverlay, 7 itemStrokeColor, 8 itemStrokeWidth, 9 itemTextColor.
    */
   public static final int[] CALENDAR_ITEM = {
      android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop, android.R.attr.insetBottom,
      R.attr.itemFillColor, R.attr.itemShapeAppearance, R.attr.itemShapeAppearanceOverlay, R.attr.itemStrokeColor,
      R.attr.itemStrokeWidth, R.attr.itemTextColor};
}
