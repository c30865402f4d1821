/*
 * Shared UI constants: the colour palette, the navigation routes, and small result and callback
 * types used by registration.
 */
package unnamed

import androidx.compose.ui.graphics.Color

/** The app's colours, one per meaning; the capitalised names alias the same colours. */
object AppColors {
    val text = Color(0xFFE0E0E0)
    val ok = Color(0xFF4CAF50)
    val error = Color(0xFFEF5350)
    val accent = Color(0xFF42A5F5)
    val muted = Color(0xFF9E9E9E)
    val neutral = Color(0xFFBDBDBD)
    val Background = Color(0xFF121212)
    val Primary = accent
    /**
     * The JvmName renames avoid a JVM clash: Error and error would both compile to a getError
     * getter, just as Text and text would both compile to getText.
     */
    @get:JvmName("getErrorAlias")
    val Error = error
    @get:JvmName("getTextAlias")
    val Text = text
}

/** Navigation routes. */
sealed class Screen(val route: String) {
    object Home : Screen("home")
    object CameraCapture : Screen("camera_capture")
    object ImageGallery : Screen("image_gallery/{sessionId}") {
        /**
         * Fills the route template's placeholder: "abc" gives "image_gallery/abc".
         */
        fun createRoute(sessionId: String) = "image_gallery/$sessionId"
    }
}

/** Outcome of registering the device: the username on success, else the error text. */
data class RegistrationResult(val username: String? = null, val isSuccess: Boolean = false, val error: String? = null)

/** Told the seconds left before the next registration attempt. */
fun interface RetryCountdownListener {
    fun invoke(secondsLeft: Int)
}
