/*
 * Bridges a ResourcesCompat font load to a TextAppearanceFontCallback, storing the styled typeface
 * on the shared FontStyle before notifying.
 */
package unnamed;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.TextAppearanceFontCallback;

/** Hands a ResourcesCompat font result to a TextAppearanceFontCallback, caching it in the FontStyle. */
public final class FontLoadCallback extends ResourcesCompat.FontCallback {
   public final FontStyle fontStyle;
   public final TextAppearanceFontCallback callback;

   public FontLoadCallback(FontStyle fontStyle, TextAppearanceFontCallback callback) {
      this.fontStyle = fontStyle;
      this.callback = callback;
   }

   @Override
   public void onFontRetrieved(Typeface typeface) {
      // Typeface.create applies fontStyle.style to the loaded family, so the callback receives the
      // styled face.
      fontStyle.typeface = Typeface.create(typeface, fontStyle.style);
      fontStyle.fontLoaded = true;
      callback.onFontRetrieved(fontStyle.typeface, false);
   }

   @Override
   public void onFontRetrievalFailed(int reason) {
      // fontLoaded becomes true on failure too, marking the attempt as finished rather than as
      // successful.
      fontStyle.fontLoaded = true;
      callback.onFontRetrievalFailed(reason);
   }
}
