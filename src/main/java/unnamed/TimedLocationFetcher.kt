package unnamed

import android.content.Context
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Fetches the current location with a maximum wait time.
 * Returns null if location cannot be obtained within the specified delay.
 *
 * Side effects: Requests location updates from GPS and network providers
 */
class TimedLocationFetcher(private val context: Context, private val delayMillis: Long) {
    
    /**
     * Fetches the location with a timeout.
     * Returns null if location cannot be obtained within delayMillis.
     */
    suspend fun fetch(): LocationSnapshot? {
        // On expiry the fetch is cancelled, which removes its listeners, and null is returned. A
        // null from fetchLocation itself looks the same as a timeout.
        return withTimeoutOrNull(delayMillis) {
            fetchLocation(context)
        }
    }
}
