package unnamed;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/** Hands a ResourcesCompat font result to a FontResultCallback, caching it in the FontStyle. */
public final class FontLoadCallback extends ResourcesCompat.FontCallback {
   public final FontStyle fontStyle;
   public final FontResultCallback callback;

   public FontLoadCallback(FontStyle fontStyle, FontResultCallback callback) {
      this.fontStyle = fontStyle;
      this.callback = callback;
   }

   @Override
   public void onFontRetrieved(Typeface typeface) {
      fontStyle.typeface = Typeface.create(typeface, fontStyle.style);
      fontStyle.fontLoaded = true;
      callback.onRetrieved(fontStyle.typeface, false);
   }

   @Override
   public void onFontRetrievalFailed(int reason) {
      fontStyle.fontLoaded = true;
      callback.onFailed(reason);
   }
}
