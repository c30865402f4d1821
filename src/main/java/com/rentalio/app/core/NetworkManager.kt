/*
 * Client-side gateway to the API. Each public suspend call switches to the IO dispatcher and
 * validates its inputs locally. If validation fails it returns a ResultPair carrying
 * InvalidRequest before any network work; otherwise it delegates to a requester, uploader or
 * fetcher. Helper methods map HTTP codes to ApiError values and decide which errors are worth
 * retrying, and executeWithRetry wraps a call with capped exponential backoff. BASE_URL is
 * resolved once, when the object is first initialized.
 */
package com.rentalio.app.core

import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.ApiError
import unnamed.ApiStatus
import unnamed.BucketUploader
import unnamed.CaptureListFetcher
import unnamed.CaptureTokenRequester
import unnamed.NetworkError
import unnamed.registerPublicKey
import unnamed.ResultPair
import unnamed.ServerError
import unnamed.fetchUserInfo

object NetworkManager {
    /** The API server; the system property rentalio.api.base points it elsewhere (read once). */
    val BASE_URL: String = System.getProperty("rentalio.api.base") ?: "https://api.service.example/api"
    /**
     * Accepted public key lengths run from 20 to 512 characters inclusive.
     */
    private const val MAX_PUBLIC_KEY_LENGTH = 512
    private const val MIN_PUBLIC_KEY_LENGTH = 20
    internal const val MAX_RETRIES = 3
    internal const val INITIAL_BACKOFF_MS = 100L
    internal const val MAX_BACKOFF_MS = 2000L

    // Retries retryable failures with exponential backoff, capped at MAX_BACKOFF_MS
    private suspend fun <T : Any?> executeWithRetry(
        block: suspend () -> ResultPair<T>
    ): T? {
        // Attempts are numbered 0, 1 and 2, so the block runs at most three times. After attempt 0
        // it waits 100 ms and after attempt 1 it waits 200 ms. A failed attempt 2 returns null
        // with no wait, so the 2000 ms cap is never reached at this retry count.
        repeat(MAX_RETRIES) { attempt ->
            val (value, error) = block()
            // A null value with a null error falls to the else branch of isRetryable, so it
            // returns null without retrying.
            if (value != null) return value
            if (!isRetryable(error, null) || attempt == MAX_RETRIES - 1) {
                return null
            }
            val backoff = (INITIAL_BACKOFF_MS * 2.0.pow(attempt.toDouble())).toLong()
            delay(backoff.coerceAtMost(MAX_BACKOFF_MS))
        }
        return null
    }

    /**
     * The decision rests on the error type alone; only NetworkError and ServerError are retryable.
     */
    fun isRetryable(error: ApiError?, responseCode: Int?): Boolean {
        return when (error) {
            is NetworkError -> true
            is ServerError -> true
            else -> false
        }
    }

    /**
     * For example, 403 maps to Unauthorized, 503 to ServerError, and 404 or any other unlisted
     * code to InvalidRequest.
     */
    fun classifyError(responseCode: Int): ApiError {
        return when (responseCode) {
            401, 403 -> ApiStatus.Unauthorized
            413 -> ApiStatus.PayloadTooLarge
            in 500..599 -> ServerError
            else -> ApiStatus.InvalidRequest
        }
    }

    /**
     * Only the Base64 character set and trailing '=' padding are checked, together with the length
     * bounds.
     */
    fun validatePublicKey(publicKey: String): Boolean {
        return publicKey.isNotEmpty() &&
            publicKey.length >= MIN_PUBLIC_KEY_LENGTH &&
            publicKey.length <= MAX_PUBLIC_KEY_LENGTH &&
            publicKey.matches(Regex("^[A-Za-z0-9+/]+=*$"))
    }

    fun validateUploadUrl(url: String): Boolean {
        return url.startsWith("https://") && url.length < 2048
    }

    suspend fun registerDevice(publicKey: String): ResultPair<String> {
        return withContext(Dispatchers.IO) {
            if (!validatePublicKey(publicKey)) {
                return@withContext ResultPair(value = null, error = ApiStatus.InvalidRequest)
            }
            ResultPair(registerPublicKey(publicKey))
        }
    }

    suspend fun getUserInfo(publicKey: String, username: String? = null): ResultPair<UserInfoData> {
        return withContext(Dispatchers.IO) {
            if (!validatePublicKey(publicKey)) {
                return@withContext ResultPair(value = null, error = ApiStatus.InvalidRequest)
            }
            // A non-null response is wrapped in UserInfoData, while a null response leaves the
            // value null.
            ResultPair(fetchUserInfo(publicKey, username)?.let(::UserInfoData))
        }
    }

    /**
     * The optional sensor fields and timestamp are passed through to the requester unchanged,
     * including when they are null.
     */
    suspend fun getUploadToken(
        publicKey: String,
        latitude: Double,
        longitude: Double,
        accuracy: Float,
        altitude: Double,
        altitudeAccuracy: Float? = null,
        bearing: Float? = null,
        speed: Float? = null,
        timestamp: Long? = null,
        username: String? = null
    ): ResultPair<UploadTokenData> {
        return withContext(Dispatchers.IO) {
            if (!validatePublicKey(publicKey)) {
                return@withContext ResultPair(value = null, error = ApiStatus.InvalidRequest)
            }
            CaptureTokenRequester(
                publicKey = publicKey,
                latitude = latitude,
                longitude = longitude,
                accuracy = accuracy,
                altitude = altitude,
                altitudeAccuracy = altitudeAccuracy,
                bearing = bearing,
                speed = speed,
                timestamp = timestamp,
                username = username
            ).execute()
        }
    }

    suspend fun uploadToBucket(uploadUrl: String, imageBytes: ByteArray): ResultPair<Unit> {
        return withContext(Dispatchers.IO) {
            if (!validateUploadUrl(uploadUrl)) {
                return@withContext ResultPair(value = null, error = ApiStatus.InvalidRequest)
            }
            BucketUploader(uploadUrl, imageBytes).execute()
        }
    }

    suspend fun getCapturesData(
        publicKey: String,
        username: String? = null,
        limit: Int = 20
    ): ResultPair<CapturesData> {
        return withContext(Dispatchers.IO) {
            if (!validatePublicKey(publicKey)) {
                return@withContext ResultPair(value = null, error = ApiStatus.InvalidRequest)
            }
            // The limit, 20 by default, is forwarded without being checked here.
            CaptureListFetcher(publicKey, username, limit).execute()
        }
    }
}
