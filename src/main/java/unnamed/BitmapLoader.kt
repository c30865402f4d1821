/*
 * Decodes a bitmap off the main thread and publishes it into Compose state; cancellation
 * propagates, while any other failure is swallowed.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadImageBitmap(bitmapSource: BitmapSource, imageBitmap: MutableState<Bitmap?>) {
    try {
        val bitmap = withContext(Dispatchers.IO) {
            LoadBitmapBlock(bitmapSource)
        }
        imageBitmap.value = bitmap
    } catch (e: kotlinx.coroutines.CancellationException) {
        // Rethrown so cancellation isn't swallowed.
        throw e
    } catch (e: Exception) {
        // A failed load leaves the current bitmap in place.
    }
}
