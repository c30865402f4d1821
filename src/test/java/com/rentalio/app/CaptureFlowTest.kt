/*
 * Drives MainActivity through its home, capture, preview and gallery screens under Robolectric,
 * with Compose test rules polling for on-screen text and a stub host answering the app's requests.
 * Each test instance prepares the host and registers the hardware key to get a username. launch()
 * then grants permissions, plants a GPS fix and stores the username and key before starting the
 * activity. Tests steer the host's forced status or the shadow location service to reach refusal,
 * error and success paths.
 */
package com.rentalio.app

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Application
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rentalio.app.core.CryptoManager
import com.rentalio.app.core.NetworkManager
import com.rentalio.stub.Host
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppColors
import unnamed.ImageGalleryScreen
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CaptureFlowTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Field initialisers run top to bottom, so the host is prepared before user registers the key.
     */
    private val server = Host.prepare()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val location = shadowOf(app.getSystemService(android.location.LocationManager::class.java))
    private val key = CryptoManager.getOrCreateHardwarePublicKey()
    private val user = runBlocking { NetworkManager.registerDevice(key).value!! }
    /**
     * One minute in the past, inside the five-minute window in which a last-known fix counts as
     * recent, so the planted fix is used as is; the upload test checks that its time reaches the
     * host in seconds.
     */
    private val fixTime = System.currentTimeMillis() - 60_000

    private fun launch(granted: Boolean = true): ActivityScenario<MainActivity> {
        // Without grants, the home screen shows the permission request instead of the capture
        // entry.
        if (granted) shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION)
        location.setLastKnownLocation(GPS_PROVIDER, Location(GPS_PROVIDER).apply {
            latitude = 48.1
            longitude = 11.5
            time = fixTime
        })
        // A stored username and key make the launch skip onboarding, so no new registration
        // happens at start; commit() finishes the write before the activity reads it.
        app.getSharedPreferences("tunc_prefs", 0).edit().putString("username", user).putString("public_key", key).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Polls the merged semantics tree for up to 20 seconds until some node's text contains the
     * given substring.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun homeAsksForBothPermissions() {
        launch(granted = false).onActivity {
            waitFor("Permissions Required")
            val layouts = mutableListOf<TextLayoutResult>()
            // GetTextLayoutResult fills the list with the laid-out text, whose style carries the
            // colour actually drawn.
            rule.onNodeWithText("Camera and Location permissions are required.").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            assertEquals(AppColors.text, layouts.single().layoutInput.style.color)
            rule.onNodeWithText("Grant Permissions").performClick()
            rule.waitForIdle()
            // Both permissions are asked for in one request, camera first.
            assertEquals(listOf(CAMERA, ACCESS_FINE_LOCATION), shadowOf(it).lastRequestedPermission.requestedPermissions.toList())
        }
    }

    @Test
    fun homeWithLocationOffOpensSettingsAndRechecks() {
        location.setLocationEnabled(false)
        launch()
        waitFor("Enable location service to use app")
        // Location is switched back on before the click, so the recheck after returning from
        // settings finds it enabled and moves on to Ready to Capture.
        location.setLocationEnabled(true)
        rule.onNodeWithText("Open Settings").performClick()
        waitFor("Ready to Capture")
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun refusedCaptureSessionShowsReasonAndNoCamera() {
        launch()
        waitFor("Ready to Capture")
        // From here on the host answers 401, so the session request is refused before any camera
        // starts.
        server.forcedStatus = 401
        rule.onNodeWithText("Capture Screenshot").performClick()
        waitFor("Capture session refused: Unauthorized")
        assertEquals(0, rule.onAllNodesWithText("Initializing camera", substring = true).fetchSemanticsNodes().size)
    }

    /** Starts the app, opens the camera and snaps, up to the preview's Upload and Retake. */
    private fun snapToPreview() {
        launch()
        waitFor("Ready to Capture")
        rule.onNodeWithText("Capture Screenshot").performClick()
        waitFor("Ready to Snap")
        rule.onNodeWithText("snap").performClick()
        waitFor("Retake Photo")
        rule.onNodeWithText("Upload Image").assertExists()
    }

    @Test
    fun snapRetakeUploadThenGalleryShowsTheCapture() {
        snapToPreview()
        // Retake returns to the live camera, and the second snap leads back to the preview.
        rule.onNodeWithText("Retake Photo").performClick()
        waitFor("Ready to Snap")
        rule.onNodeWithText("snap").performClick()
        waitFor("Upload Image")
        rule.onNodeWithText("Upload Image").performClick()
        // "Upload Complete: <session>" shows for 500 ms before the gallery, where "New:" marks this session's capture.
        waitFor("New: 48.10000, 11.50000")
        // The gallery tile may appear after the text, so it gets its own wait.
        rule.waitUntil(20_000) { rule.onAllNodesWithContentDescription("Capture ", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Gallery tiles are described as "Capture <id>"; the id after that prefix is fetched below
        // from the host's /bucket path, which sits beside the /api base rather than under it.
        val id = rule.onNodeWithContentDescription("Capture ", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.ContentDescription].first().removePrefix("Capture ")
        // The server holds the camera's own 640x480 JPEG, not the turned, halved preview.
        val stored = URL(server.baseUrl().removeSuffix("/api") + "/bucket/$id").readBytes()
        val image = BitmapFactory.decodeByteArray(stored, 0, stored.size)
        assertEquals(640 to 480, image.width to image.height)
        // The session carries the fix's time, in epoch seconds.
        assertEquals("${fixTime / 1000}", server.timestampOf(id))
    }

    @Test
    fun uploadStaysOfferedAfterLocationError() {
        snapToPreview()
        // Clearing the last-known fix leaves the upload with no location to use.
        location.setLastKnownLocation(GPS_PROVIDER, null)
        rule.onNodeWithText("Upload Image").performClick()
        // Moves the paused main looper's clock on by 31 seconds, running main-thread work posted
        // with delays up to then, before the error text is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor("Location Error: No location fix")
        // After the failure the button is enabled again, so another upload attempt can be made.
        rule.onNodeWithText("Upload Image").assertIsEnabled()
    }

    @Test
    fun galleryWithoutCapturesSaysSo() {
        // Hosts the gallery alone in a bare activity for the freshly registered user, who has no
        // captures, with null as the third argument.
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { ImageGalleryScreen(key, user, null) } }
        waitFor("No captures yet")
    }
}
