/*
 * Wraps a font callback so that a font fetched later is first applied to the stored paint through
 * FontStyle, using the same context, and only then passed on. Failures are forwarded unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class FontCallbackDelegate extends TextAppearanceFontCallback {
   public final FontStyle fontStyle;
   public final Context context;
   public final TextPaint paint;
   public final TextAppearanceFontCallback callback;

   public FontCallbackDelegate(FontStyle fontStyle, Context context, TextPaint paint, TextAppearanceFontCallback callback) {
      this.fontStyle = fontStyle;
      this.context = context;
      this.paint = paint;
      this.callback = callback;
   }

   @Override
   public final void onFontRetrievalFailed(int reason) {
      this.callback.onFontRetrievalFailed(reason);
   }

   @Override
   public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
      // The paint is updated before the wrapped callback runs, so that callback sees the paint
      // already using the new typeface.
      this.fontStyle.applyTypefaceToPaint(this.context, this.paint, typeface);
      this.callback.onFontRetrieved(typeface, fontResolvedSynchronously);
   }
}
