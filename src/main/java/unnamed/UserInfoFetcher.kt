/*
 * Looks up a username for a public key with a GET request that sends the key as a bearer token,
 * plus a timestamp in seconds and the optional username as query parameters. It uses the same
 * retry loop as registration. A non-empty username returns at once; any other outcome becomes an
 * error that either ends the call with null or triggers an exponential backoff delay.
 */
package unnamed

import com.rentalio.app.core.NetworkManager
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URLEncoder
import kotlin.math.pow

/**
 * Fetches the username for the given public key from the remote user info
 * endpoint. Returns null on failure.
 */
suspend fun fetchUserInfo(publicKey: String, username: String?): String? {
    if (!NetworkManager.validatePublicKey(publicKey)) return null

    var lastError: ApiError = ApiStatus.NOT_ATTEMPTED
    var lastStatusCode: Int? = null

    repeat(NetworkManager.MAX_RETRIES) { attempt ->
        var connection: HttpURLConnection? = null

        val result: Pair<String?, ApiError> = try {
            val ts = System.currentTimeMillis() / 1000
            val params = mutableListOf("timestamp=$ts")
            // The username is URL-encoded so spaces or & cannot break the query; it is left out
            // entirely when null.
            username?.let { params.add("username=${URLEncoder.encode(it, "UTF-8")}") }
            val url = java.net.URL("${NetworkManager.BASE_URL}/user/info?${params.joinToString("&")}")
            connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                setRequestProperty("Authorization", "Bearer $publicKey")
                setRequestProperty("Accept", "application/json")
                connectTimeout = 15000
                readTimeout = 15000
            }

            when (val code = connection.responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    val text = connection.inputStream.bufferedReader().use { it.readText() }
                    val json = JSONObject(text)
                    // A missing username inside an object data field gives an empty string, which
                    // becomes null below and is treated as a failure.
                    val usernameStr = json.optJSONObject("data")?.optString("username")
                        ?: json.optString("username")
                    Pair(usernameStr.ifEmpty { null }, ApiStatus.SUCCESS)
                }
                // 403 is mapped here rather than through classifyError.
                HttpURLConnection.HTTP_FORBIDDEN -> Pair(null, ApiStatus.FORBIDDEN)
                else -> Pair(null, NetworkManager.classifyError(code))
            }
        } catch (e: Exception) {
            Pair(null, NetworkError.REQUEST_FAILED)
        } finally {
            connection?.disconnect()
        }

        result.first?.let { return it }
        lastError = result.second

        if (!NetworkManager.isRetryable(lastError, lastStatusCode) || attempt == NetworkManager.MAX_RETRIES - 1) {
            return null
        }
        // Waits INITIAL_BACKOFF_MS times 2^attempt, never more than MAX_BACKOFF_MS.
        delay((NetworkManager.INITIAL_BACKOFF_MS * 2.0.pow(attempt)).toLong().coerceAtMost(NetworkManager.MAX_BACKOFF_MS))
    }
    return null
}
