/*
 * Supports the capture flow and the gallery with callback wrappers for location and upload, a
 * blocking image download, and the gallery screen. ImageGalleryScreen fetches the capture list
 * once. Each CaptureRow then loads its own image, keyed by URL. The row whose session id matches
 * the route argument is marked new.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rentalio.app.core.CaptureItem
import com.rentalio.app.core.LocationManager
import com.rentalio.app.core.NetworkManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.net.HttpURLConnection
import java.net.URL

object LocationHelper {
    /** Hands the current fix's latitude and longitude to callback, or nulls and the reason. */
    fun getLocation(context: Context, callback: (Double?, Double?, String?) -> Unit) {
        // MainScope runs on the main dispatcher, so callback is invoked on the main thread.
        MainScope().launch {
            // An exception passes its message as the reason; a null fix is reported separately as
            // No location fix.
            val fix = try { LocationManager.getCurrentLocation(context) } catch (e: Exception) {
                return@launch callback(null, null, e.message ?: "Location failed")
            }
            if (fix == null) callback(null, null, "No location fix") else callback(fix.latitude, fix.longitude, null)
        }
    }
}

object UploadService {
    /** Puts the JPEG to the session's upload URL and tells callback the outcome and a message. */
    suspend fun uploadImage(
        sessionId: String,
        uploadUrl: String,
        imageBytes: ByteArray,
        latitude: Double,
        longitude: Double,
        callback: suspend (Boolean, String) -> Unit
    ) {
        // Success means uploadToBucket returned a non-null value; otherwise the error is printed
        // into the failure message.
        val (value, error) = NetworkManager.uploadToBucket(uploadUrl, imageBytes)
        if (value != null) callback(true, "Upload Complete: $sessionId")
        else callback(false, "Upload Failed: $error")
    }
}

/** Where a bitmap is loaded from. */
data class BitmapSource(val url: String)

/** Downloads and decodes the image at source; null when it is not an image. */
fun LoadBitmapBlock(source: BitmapSource): Bitmap? {
    val connection = URL(source.url).openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        // decodeStream returns null for bytes that are not an image. An HTTP error status or a
        // network failure throws from inputStream instead. The call blocks on network I/O, so it
        // must run off the main thread.
        return connection.inputStream.use { BitmapFactory.decodeStream(it) }
    } finally {
        connection.disconnect()
    }
}

/** The user's captures, newest first, each with its image. */
@Composable
fun ImageGalleryScreen(publicKey: String, username: String, sessionId: String?) {
    val captures = remember { mutableStateOf<List<CaptureItem>?>(null) }
    val status = remember { mutableStateOf("Loading captures...") }
    // Keyed on Unit, so the list loads once each time the screen enters composition.
    LaunchedEffect(Unit) {
        val (value, error) = NetworkManager.getCapturesData(publicKey, username)
        captures.value = value?.captures
        // Both status texts are set up front. The message shows only while the list is null or
        // empty, so a successful empty list reads No captures yet.
        status.value = if (value == null) "Could not load captures: $error" else "No captures yet"
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text("Captures", color = AppColors.text, fontSize = 20.sp, fontFamily = FontFamily.Monospace)
        val list = captures.value
        if (list.isNullOrEmpty()) {
            Text(status.value, color = AppColors.muted, fontFamily = FontFamily.Monospace)
        } else {
            LazyColumn {
                // A null sessionId matches no row, so no row is marked new.
                items(list) { item -> CaptureRow(item, item.sessionId == sessionId) }
            }
        }
    }
}

@Composable
private fun CaptureRow(item: CaptureItem, isNew: Boolean) {
    // Keyed on imageUrl, so a row reused for another capture starts blank instead of showing the
    // old bitmap.
    val bitmap = remember(item.imageUrl) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(item.imageUrl) { loadImageBitmap(BitmapSource(item.imageUrl), bitmap) }
    Column(Modifier.padding(vertical = 8.dp)) {
        // %.5f rounds to five decimals in the default locale: 40.7127753 shows as 40.71278.
        Text(
            (if (isNew) "New: " else "") + "%.5f, %.5f".format(item.latitude, item.longitude),
            color = if (isNew) AppColors.ok else AppColors.text, fontSize = 12.sp, fontFamily = FontFamily.Monospace
        )
        bitmap.value?.let {
            Image(it.asImageBitmap(), "Capture ${item.sessionId}", Modifier.fillMaxWidth().height(200.dp), contentScale = ContentScale.Crop)
        }
    }
}
