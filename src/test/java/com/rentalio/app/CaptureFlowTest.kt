package com.rentalio.app

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Application
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager.GPS_PROVIDER
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rentalio.app.core.CryptoManager
import com.rentalio.app.core.NetworkManager
import com.rentalio.stub.Host
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppColors
import unnamed.ImageGalleryScreen
import unnamed.ImagePreviewScreen
import unnamed.LocationHelper
import unnamed.UploadService
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class CaptureFlowTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = Host.prepare()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val location = shadowOf(app.getSystemService(android.location.LocationManager::class.java))
    private val key = CryptoManager.getOrCreateHardwarePublicKey()
    private val user = runBlocking { NetworkManager.registerDevice(key).value!! }

    private fun launch(granted: Boolean = true): ActivityScenario<MainActivity> {
        if (granted) shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION)
        location.setLastKnownLocation(GPS_PROVIDER, Location(GPS_PROVIDER).apply {
            latitude = 48.1
            longitude = 11.5
            time = System.currentTimeMillis()
        })
        app.getSharedPreferences("tunc_prefs", 0).edit().putString("username", user).putString("public_key", key).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun homeAsksForBothPermissions() {
        launch(granted = false).onActivity {
            waitFor("Permissions Required")
            rule.onNodeWithText("Camera and Location permissions are required.").assertExists()
            rule.onNodeWithText("Grant Permissions").performClick()
            rule.waitForIdle()
            assertEquals(listOf(CAMERA, ACCESS_FINE_LOCATION), shadowOf(it).lastRequestedPermission.requestedPermissions.toList())
        }
    }

    @Test
    fun homeWithLocationOffOpensSettingsAndRechecks() {
        location.setLocationEnabled(false)
        launch()
        waitFor("Enable location service to use app")
        location.setLocationEnabled(true)
        rule.onNodeWithText("Open Settings").performClick()
        waitFor("Ready to Capture")
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun captureSessionOpensCameraWithBindingResult() {
        launch()
        waitFor("Ready to Capture")
        rule.onNodeWithText("Capture Screenshot").performClick()
        waitFor("Camera Error")
    }

    @Test
    fun refusedCaptureSessionShowsReasonAndNoCamera() {
        launch()
        waitFor("Ready to Capture")
        server.forcedStatus = 401
        rule.onNodeWithText("Capture Screenshot").performClick()
        waitFor("Capture session refused: Unauthorized")
        assertEquals(0, rule.onAllNodesWithText("Initializing camera", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun previewUploadThenGalleryShowsTheCapture() {
        launch().close()
        val token = runBlocking { NetworkManager.getUploadToken(key, 48.1, 11.5, 5f, 500.0).value!! }
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val status = mutableStateOf("")
        val uploaded = mutableStateOf(false)
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { activity ->
            activity.setContent {
                val context = LocalContext.current
                if (uploaded.value) ImageGalleryScreen(key, user, token.sessionId)
                else ImagePreviewScreen(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), false, status.value, AppColors.text, {}) {
                    LocationHelper.getLocation(context) { lat, lon, _ ->
                        MainScope().launch {
                            UploadService.uploadImage(token.sessionId, token.uploadUrl, jpeg.toByteArray(), lat!!, lon!!) { ok, msg ->
                                status.value = msg
                                uploaded.value = ok
                            }
                        }
                    }
                }
            }
        }
        rule.onNodeWithText("Upload Image").performClick()
        waitFor("New: 48.10000, 11.50000")
        rule.waitUntil(20_000) { rule.onAllNodesWithContentDescription("Capture ${token.sessionId}").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun galleryWithoutCapturesSaysSo() {
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { ImageGalleryScreen(key, user, null) } }
        waitFor("No captures yet")
    }
}
