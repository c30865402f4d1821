package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Applies a retrieved typeface to the paint before passing it on, so the wrapped callback sees the
 * paint already updated.
 */
public final class FontCallbackDelegate extends FontResultCallback {
   public final FontStyle fontStyle;
   public final Context context;
   public final TextPaint paint;
   public final FontResultCallback callback;

   public FontCallbackDelegate(FontStyle fontStyle, Context context, TextPaint paint, FontResultCallback callback) {
      this.fontStyle = fontStyle;
      this.context = context;
      this.paint = paint;
      this.callback = callback;
   }

   @Override
   public final void onFailed(int reason) {
      // Failures pass straight through and leave the paint untouched.
      this.callback.onFailed(reason);
   }

   @Override
   public final void onRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
      this.fontStyle.applyTypefaceToPaint(this.context, this.paint, typeface);
      this.callback.onRetrieved(typeface, fontResolvedSynchronously);
   }
}
