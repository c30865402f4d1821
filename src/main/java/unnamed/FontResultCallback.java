package unnamed;

import android.graphics.Typeface;

/** Told the typeface of a text appearance once loaded, or why loading failed. */
public abstract class FontResultCallback {
   public abstract void onRetrieved(Typeface typeface, boolean fontResolvedSynchronously);

   public abstract void onFailed(int reason);
}
