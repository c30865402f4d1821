/*
 * Wraps HttpURLConnection in three request classes for the capture API: signed token requests, raw
 * JPEG uploads and capture listings. Each class builds its own URL, headers and body, then calls
 * the shared request helper. That helper's parse lambda turns a 2xx body into a data object.
 * Failures come back as ResultPair values carrying an ApiError rather than as thrown exceptions.
 */
package unnamed

import com.rentalio.app.core.CaptureItem
import com.rentalio.app.core.CapturesData
import com.rentalio.app.core.CryptoManager
import com.rentalio.app.core.NetworkManager
import com.rentalio.app.core.UploadTokenData
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * One HTTPS request: 15 s timeouts, the body (if any) written before the response is read, a 2xx
 * answer handed to parse, any other code through NetworkManager.classifyError, and any exception
 * (including malformed JSON) as REQUEST_FAILED. The connection is closed on every path.
 */
private fun <T> request(
    method: String,
    url: String,
    publicKey: String?,
    body: ByteArray?,
    headers: Map<String, String> = emptyMap(),
    parse: (String) -> T
): ResultPair<T> {
    // Declared outside try so that finally can disconnect even when setup or reading throws.
    var connection: HttpURLConnection? = null
    return try {
        connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            setRequestProperty("Accept", "application/json")
            // No Authorization header is sent when publicKey is null, as with BucketUploader.
            publicKey?.let { setRequestProperty("Authorization", "Bearer $it") }
            headers.forEach { (k, v) -> setRequestProperty(k, v) }
            connectTimeout = 15000
            readTimeout = 15000
        }
        if (body != null) {
            // doOutput must be set before outputStream is requested; GET calls pass a null body
            // and skip this step.
            connection.doOutput = true
            connection.outputStream.use { it.write(body) }
        }
        val code = connection.responseCode
        // A 204 or other empty 2xx still reaches parse, with an empty string. BucketUploader's
        // parse ignores it, while a JSON parse of it throws and is reported as REQUEST_FAILED.
        if (code in 200..299) {
            ResultPair(parse(connection.inputStream.bufferedReader().use { it.readText() }), ApiStatus.SUCCESS)
        } else {
            ResultPair(null, NetworkManager.classifyError(code))
        }
    } catch (e: Exception) {
        ResultPair(null, NetworkError.REQUEST_FAILED)
    } finally {
        connection?.disconnect()
    }
}

private fun epochSeconds() = System.currentTimeMillis() / 1000

/**
 * Drops null-valued pairs and form-encodes each value: ("limit" to 20, "username" to null) gives
 * "limit=20", and a space becomes "+".
 */
private fun query(vararg params: Pair<String, Any?>) =
    params.filter { it.second != null }.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }

/** Asks for an upload URL and session for a capture at the given fix and time (epoch seconds, now when null); the body is signed with the device key. */
class CaptureTokenRequester(
    private val publicKey: String,
    private val latitude: Double,
    private val longitude: Double,
    private val accuracy: Float,
    private val altitude: Double,
    private val altitudeAccuracy: Float?,
    private val bearing: Float?,
    private val speed: Float?,
    private val timestamp: Long?,
    private val username: String?
) {
    fun execute(): ResultPair<UploadTokenData> {
        // The JSON is serialised once, so the signature covers exactly the bytes that are sent.
        val body = JSONObject().apply {
            put("latitude", latitude)
            put("longitude", longitude)
            put("accuracy", accuracy.toDouble())
            put("altitude", altitude)
            // Optional fields are left out when null rather than sent as JSON null.
            altitudeAccuracy?.let { put("altitude_accuracy", it.toDouble()) }
            bearing?.let { put("bearing", it.toDouble()) }
            speed?.let { put("speed", it.toDouble()) }
            username?.let { put("username", it) }
            // The timestamp falls back to the current epoch second and is sent as a string, not a
            // number.
            put("timestamp", (timestamp ?: epochSeconds()).toString())
        }.toString()
        // A signing failure returns REQUEST_FAILED before any connection is opened.
        val signature = try { CryptoManager.signPayload(body) } catch (e: Exception) {
            return ResultPair(null, NetworkError.REQUEST_FAILED)
        }
        val headers = mapOf("Content-Type" to "application/json", "X-Signature" to signature)
        return request("POST", "${NetworkManager.BASE_URL}/capture/token", publicKey, body.toByteArray(), headers) {
            // A missing data, upload_url or session_id key throws, and request's catch reports
            // that as REQUEST_FAILED.
            val data = JSONObject(it).getJSONObject("data")
            UploadTokenData(data.getString("upload_url"), data.getString("session_id"))
        }
    }
}

/** Puts the JPEG bytes to the upload URL. */
class BucketUploader(private val uploadUrl: String, private val imageBytes: ByteArray) {
    fun execute(): ResultPair<Unit> =
        request("PUT", uploadUrl, null, imageBytes, mapOf("Content-Type" to "image/jpeg")) { }
}

/** The user's captures, newest first, at most limit. */
class CaptureListFetcher(private val publicKey: String, private val username: String?, private val limit: Int) {
    fun execute(): ResultPair<CapturesData> {
        // timestamp is always the current second, and query drops a null username.
        val params = query("limit" to limit, "timestamp" to epochSeconds(), "username" to username)
        return request("GET", "${NetworkManager.BASE_URL}/captures?$params", publicKey, null) { text ->
            val items = JSONObject(text).getJSONObject("data").getJSONArray("captures")
            CapturesData((0 until items.length()).map { i ->
                val c = items.getJSONObject(i)
                CaptureItem(c.getString("session_id"), c.getString("image_url"), c.getDouble("latitude"), c.getDouble("longitude"))
            })
        }
    }
}
