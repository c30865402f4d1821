/*
 * Reads a text appearance style into fields once at construction, then resolves a typeface and
 * applies typeface, size, letter spacing, colours and shadow to a TextPaint. The typeface comes
 * from the font resource when it can be loaded, else from the family name, else from the typeface
 * attribute. typeface and fontLoaded are the shared state; once fontLoaded is true, loadTypeface
 * returns the stored typeface without reloading. updateDrawState is the entry point:
 * applyFontToPaint uses a cached font directly, and otherwise paints with a fallback at once and
 * starts an async load whose delegate repaints and forwards the result.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearanceFontCallback;
import com.google.android.material.resources.TypefaceUtils;

public final class FontStyle {
   public final ColorStateList textColor;
   public final ColorStateList shadowColor;
   public final boolean hasLetterSpacing;
   public float textSize;
   public final float shadowDx;
   public final float shadowDy;
   public final float shadowRadius;
   /**
    * Set once a load attempt has finished, whether or not it succeeded.
    */
   public boolean fontLoaded = false;
   public Typeface typeface;
   public final int family;
   public final int style;
   public final float letterSpacing;
   public final int fontResId;
   public final String familyName;

   public FontStyle(Context context, int styleRes) {
      // A style without a text size yields 0.
      TypedArray array = context.obtainStyledAttributes(styleRes, R.styleable.TextAppearance);
      this.textSize = array.getDimension(R.styleable.TextAppearance_android_textSize, 0.0F);
      this.textColor = MaterialResources.getColorStateList(context, array, R.styleable.TextAppearance_android_textColor);
      MaterialResources.getColorStateList(context, array, R.styleable.TextAppearance_android_textColorHint);
      MaterialResources.getColorStateList(context, array, R.styleable.TextAppearance_android_textColorLink);
      this.style = array.getInt(R.styleable.TextAppearance_android_textStyle, 0);
      // The default of 1 selects sans serif in resolveTypeface.
      this.family = array.getInt(R.styleable.TextAppearance_android_typeface, 1);
      // the font attribute falls back to android:fontFamily when fontFamily is unset
      int fontIndex = R.styleable.TextAppearance_fontFamily;
      if (!array.hasValue(R.styleable.TextAppearance_fontFamily)) {
         fontIndex = R.styleable.TextAppearance_android_fontFamily;
      }

      // 0 means there is no font resource, which loadFontAsync treats as nothing to fetch.
      this.fontResId = array.getResourceId(fontIndex, 0);
      this.familyName = array.getString(fontIndex);
      array.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
      this.shadowColor = MaterialResources.getColorStateList(context, array, R.styleable.TextAppearance_android_shadowColor);
      this.shadowDx = array.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0F);
      this.shadowDy = array.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0F);
      this.shadowRadius = array.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0F);
      // Each TypedArray is recycled before the next is obtained; letter spacing is read from a
      // separate styleable.
      array.recycle();
      array = context.obtainStyledAttributes(styleRes, R.styleable.MaterialTextAppearance);
      // Recorded separately so that applyTypefaceToPaint leaves the paint's letter spacing alone
      // when the style does not set it.
      this.hasLetterSpacing = array.hasValue(R.styleable.MaterialTextAppearance_android_letterSpacing);
      this.letterSpacing = array.getFloat(R.styleable.MaterialTextAppearance_android_letterSpacing, 0.0F);
      array.recycle();
   }

   /**
    * Fills typeface only while it is null: first from the family name with the style, then from
    * the family code (1 sans serif, 2 serif, 3 monospace, anything else the default) with the
    * style applied.
    */
   public final void resolveTypeface() {
      Typeface current = this.typeface;
      int style = this.style;
      if (current == null) {
         String familyName = this.familyName;
         if (familyName != null) {
            this.typeface = Typeface.create(familyName, style);
         }
      }

      if (this.typeface == null) {
         int family = this.family;
         if (family != 1) {
            if (family != 2) {
               if (family != 3) {
                  this.typeface = Typeface.DEFAULT;
               } else {
                  this.typeface = Typeface.MONOSPACE;
               }
            } else {
               this.typeface = Typeface.SERIF;
            }
         } else {
            this.typeface = Typeface.SANS_SERIF;
         }

         // For example, family 2 with style BOLD gives a bold serif.
         this.typeface = Typeface.create(this.typeface, style);
      }

   }

   public final Typeface loadTypeface(Context context) {
      if (this.fontLoaded) {
         return this.typeface;
      } else {
         // A restricted context skips the resource load and goes straight to the fallback chain.
         if (!context.isRestricted()) {
            try {
               // Any exception from the lookup is swallowed, so the fallback below still produces
               // a typeface.
               Typeface font = ResourcesCompat.getFont(context, this.fontResId);
               this.typeface = font;
               if (font != null) {
                  // Re-created with the style so that a bold or italic request carries over to the
                  // resource font.
                  this.typeface = Typeface.create(font, this.style);
               }
            } catch (Exception e) {
            }
         }

         // Runs even after a successful load, but resolveTypeface only fills a null typeface, so a
         // loaded font is kept.
         this.resolveTypeface();
         this.fontLoaded = true;
         return this.typeface;
      }
   }

   public final void loadFontAsync(Context context, TextAppearanceFontCallback callback) {
      int fontResId = this.fontResId;
      // A cached font resolves synchronously through loadTypeface; otherwise only the fallback
      // typeface is prepared.
      if ((fontResId != 0 ? ResourcesCompat.getCachedFont(context, fontResId) : null) != null) {
         this.loadTypeface(context);
      } else {
         this.resolveTypeface();
      }

      // With no resource there is nothing to fetch, so the fallback is final and the callback
      // below fires at once with synchronous set to true.
      if (fontResId == 0) {
         this.fontLoaded = true;
      }

      if (this.fontLoaded) {
         callback.onFontRetrieved(this.typeface, true);
      } else {
         try {
            // Starts the asynchronous fetch; FontLoadCallback receives the result along with this
            // style and the caller's callback.
            ResourcesCompat.getFont(context, fontResId, new FontLoadCallback(this, callback), null);
         } catch (Resources.NotFoundException e) {
            // Failures also mark the font as loaded so later calls stop retrying;
            // NotFoundException reports FONT_NOT_FOUND, any other exception FONT_LOAD_ERROR.
            this.fontLoaded = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
         } catch (Exception e) {
            this.fontLoaded = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
         }
      }

   }

   /**
    * Applies the font first, then sets the text colour for the paint's drawable state, or black
    * when none is given. The shadow colour defaults to 0, which is transparent.
    */
   public final void updateDrawState(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
      this.applyFontToPaint(context, paint, callback);
      ColorStateList textColor = this.textColor;
      paint.setColor(textColor != null ? textColor.getColorForState(paint.drawableState, textColor.getDefaultColor()) : Color.BLACK);
      ColorStateList shadowColor = this.shadowColor;
      int color = shadowColor != null ? shadowColor.getColorForState(paint.drawableState, shadowColor.getDefaultColor()) : 0;
      paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, color);
   }

   public final void applyFontToPaint(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
      int fontResId = this.fontResId;
      // With a cached font, the typeface is loaded and applied synchronously. Otherwise the paint
      // gets the fallback now and the fetched font later through FontCallbackDelegate.
      if ((fontResId != 0 ? ResourcesCompat.getCachedFont(context, fontResId) : null) != null) {
         this.applyTypefaceToPaint(context, paint, this.loadTypeface(context));
      } else {
         this.resolveTypeface();
         this.applyTypefaceToPaint(context, paint, this.typeface);
         this.loadFontAsync(context, new FontCallbackDelegate(this, context, paint, callback));
      }

   }

   public final void applyTypefaceToPaint(Context context, TextPaint paint, Typeface typeface) {
      // The typeface may be copied to follow the configuration's font weight adjustment; a null
      // result keeps the given typeface.
      Typeface adjusted = TypefaceUtils.maybeCopyWithFontWeightAdjustment(context.getResources().getConfiguration(), typeface);
      if (adjusted != null) {
         typeface = adjusted;
      }

      paint.setTypeface(typeface);
      // synthesize the parts of the requested style the typeface lacks
      int missingStyle = ~typeface.getStyle() & this.style;
      paint.setFakeBoldText((missingStyle & Typeface.BOLD) != 0);
      paint.setTextSkewX((missingStyle & Typeface.ITALIC) != 0 ? -0.25F : 0.0F);
      paint.setTextSize(this.textSize);
      if (this.hasLetterSpacing) {
         paint.setLetterSpacing(this.letterSpacing);
      }

   }
}
