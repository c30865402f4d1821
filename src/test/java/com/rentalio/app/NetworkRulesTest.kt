/*
 * Pins down NetworkManager's pure rules for public keys, HTTP error classes, retry choices and
 * upload URLs. It then exercises network paths against a stub host: fetcher retry counts, the
 * signature check at the capture token endpoint, and the countdowns of registration with retry.
 * Setting the host's forcedStatus drives the failure cases.
 */
package com.rentalio.app

import com.rentalio.app.core.CryptoManager
import com.rentalio.app.core.NetworkManager
import com.rentalio.stub.Host
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ApiStatus
import unnamed.NetworkError
import unnamed.ServerError
import unnamed.SharingStartedImpl
import unnamed.fetchUserInfo
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {
    private val server = Host.prepare()

    @Test
    fun publicKeyBoundsAndAlphabet() {
        // The length limits are inclusive: 19 characters fail, 20 and 512 pass, 513 fails.
        assertFalse(NetworkManager.validatePublicKey("A".repeat(19)))
        assertTrue(NetworkManager.validatePublicKey("A".repeat(20)))
        assertTrue(NetworkManager.validatePublicKey("A".repeat(512)))
        assertFalse(NetworkManager.validatePublicKey("A".repeat(513)))
        // Letters, digits, + and / pass, with = allowed only as trailing padding; a = in the
        // middle or a trailing - fails.
        assertTrue(NetworkManager.validatePublicKey("Ab9+/".repeat(4) + "=="))
        assertFalse(NetworkManager.validatePublicKey("A".repeat(10) + "=" + "A".repeat(10)))
        assertFalse(NetworkManager.validatePublicKey("A".repeat(19) + "-"))
    }

    @Test
    fun errorClassesAndRetry() {
        // 401 and 403 both map to Unauthorized, 413 to PayloadTooLarge, the 5xx range to
        // ServerError, and another 4xx such as 404 to InvalidRequest.
        assertSame(ApiStatus.Unauthorized, NetworkManager.classifyError(401))
        assertSame(ApiStatus.Unauthorized, NetworkManager.classifyError(403))
        assertSame(ApiStatus.PayloadTooLarge, NetworkManager.classifyError(413))
        assertSame(ServerError, NetworkManager.classifyError(500))
        assertSame(ServerError, NetworkManager.classifyError(599))
        assertSame(ApiStatus.InvalidRequest, NetworkManager.classifyError(404))
        // Retry is chosen for a failed request with no status and for a server error, but not for
        // Unauthorized or when there is no error at all.
        assertTrue(NetworkManager.isRetryable(NetworkError.REQUEST_FAILED, null))
        assertTrue(NetworkManager.isRetryable(ServerError, 500))
        assertFalse(NetworkManager.isRetryable(ApiStatus.Unauthorized, 401))
        assertFalse(NetworkManager.isRetryable(null, null))
    }

    @Test
    fun uploadUrlRule() {
        // Only https passes, and this 2048-character URL is over the length limit.
        assertTrue(NetworkManager.validateUploadUrl("https://host/bucket/1"))
        assertFalse(NetworkManager.validateUploadUrl("http://host/bucket/1"))
        assertFalse(NetworkManager.validateUploadUrl("https://" + "a".repeat(2040)))
    }

    @Test
    fun fetcherRetriesServerErrorsOnly() = runTest {
        val key = "A".repeat(40)
        // Under a forced 503 the fetcher makes three requests before giving up with null.
        server.forcedStatus = 503
        var before = server.apiRequests.get()
        assertNull(fetchUserInfo(key, null))
        assertEquals(3, server.apiRequests.get() - before)
        // With no forced status the unknown key still yields null, but after a single request, so
        // that outcome is not retried.
        server.forcedStatus = 0
        before = server.apiRequests.get()
        assertNull(fetchUserInfo(key, null))
        assertEquals(1, server.apiRequests.get() - before)
    }

    @Test
    fun tamperedSignatureIsRefused() = runTest {
        val key = CryptoManager.getOrCreateHardwarePublicKey()
        NetworkManager.registerDevice(key)
        val body = """{"latitude":1.5,"longitude":2.5,"timestamp":"1"}"""
        // The signature covers the original body; the first post alters one digit but keeps that
        // signature, and is refused with 401.
        val signature = CryptoManager.signPayload(body)
        fun post(text: String) = (URL(NetworkManager.BASE_URL + "/capture/token").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Authorization", "Bearer $key")
            setRequestProperty("X-Signature", signature)
            outputStream.use { it.write(text.toByteArray()) }
            responseCode.also { disconnect() }
        }
        assertEquals(401, post(body.replace("1.5", "1.6")))
        assertEquals(200, post(body))
    }

    @Test
    fun registerDeviceWithRetryBranches() = runTest {
        val key = CryptoManager.getOrCreateHardwarePublicKey()
        val seconds = mutableListOf<Int>()
        val impl = SharingStartedImpl(0)
        val registered = impl.registerDeviceWithRetry(key) { seconds += it }
        assertTrue(registered.isSuccess)
        assertEquals(server.usernameFor(key), registered.username)
        assertEquals(registered.username, impl.registerDeviceWithRetry(key) { seconds += it }.username)
        assertTrue(seconds.isEmpty())

        server.forcedStatus = 500
        val failed = impl.registerDeviceWithRetry(key) { seconds += it }
        assertFalse(failed.isSuccess)
        assertEquals("Failed to register device", failed.error)
        // A failing host yields two countdowns, 20 seconds then 60, each reported from its start
        // down to 0, before the fixed failure message.
        assertEquals((20 downTo 0).toList() + (60 downTo 0).toList(), seconds)
    }
}
