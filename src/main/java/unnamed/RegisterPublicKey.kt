/*
 * Registers a public key by POSTing it as JSON with a timestamp in seconds, then reads the
 * assigned username from the reply. Each attempt yields either a username or an error. A username
 * returns at once; otherwise the error decides whether to stop or to wait with exponential backoff
 * before the next attempt. An invalid key returns null without any request.
 */
package unnamed

import com.rentalio.app.core.NetworkManager
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import kotlin.math.pow

/**
 * Registers the given public key with the remote server and returns the
 * assigned username, or null on failure.
 */
suspend fun registerPublicKey(publicKey: String): String? {
    if (!NetworkManager.validatePublicKey(publicKey)) return null

    var lastError: ApiError = ApiStatus.NOT_ATTEMPTED
    var lastStatusCode: Int? = null

    repeat(NetworkManager.MAX_RETRIES) { attempt ->
        var connection: HttpURLConnection? = null

        val result: Pair<String?, ApiError> = try {
            val url = java.net.URL("${NetworkManager.BASE_URL}/register")
            connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                doOutput = true
                connectTimeout = 15000
                readTimeout = 15000
            }

            val ts = (System.currentTimeMillis() / 1000).toString()
            val body = JSONObject().apply {
                put("public_key", publicKey)
                put("timestamp", ts)
            }.toString()
            OutputStreamWriter(connection.outputStream, StandardCharsets.UTF_8).use {
                it.write(body)
                it.flush()
            }

            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(text)

                // Parse response
                val usernameStr = json.optJSONObject("data")?.optString("username")
                    ?: json.optString("username")
                // An empty username counts as a failure and may be retried.
                Pair(usernameStr.ifEmpty { null }, ApiStatus.SUCCESS)
            } else {
                Pair(null, NetworkManager.classifyError(responseCode))
            }
        } catch (e: Exception) {
            Pair(null, NetworkError.REQUEST_FAILED)
        } finally {
            connection?.disconnect()
        }

        // Non-local return: repeat is inline, so this leaves the whole function.
        result.first?.let { return it }
        lastError = result.second

        if (!NetworkManager.isRetryable(lastError, lastStatusCode) || attempt == NetworkManager.MAX_RETRIES - 1) {
            return null
        }
        // The delay doubles per attempt: attempt 0 waits INITIAL_BACKOFF_MS, attempt 2 waits four
        // times that, capped at MAX_BACKOFF_MS.
        val backoffDelay = (NetworkManager.INITIAL_BACKOFF_MS * 2.0.pow(attempt)).toLong()
        delay(backoffDelay.coerceAtMost(NetworkManager.MAX_BACKOFF_MS))
    }
    return null
}
