/*
 * Builds the app's top-level Compose screens: a dark theme, a timed splash, device onboarding, the
 * navigation graph and the capture-session screen. OnboardingScreen obtains the hardware public
 * key, registers it, then passes the username and key to its callback. Navigation threads both
 * values into the home, camera and gallery routes. CaptureSessionScreen needs a location fix
 * before it asks the server for an upload token, and shows the camera only once that token exists.
 * Each screen keeps its progress in remembered state that a one-shot LaunchedEffect writes and the
 * composable reads to choose what to draw.
 */
package com.rentalio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.rentalio.app.core.CryptoManager
import com.rentalio.app.core.LocationManager
import com.rentalio.app.core.NetworkManager
import com.rentalio.app.core.UploadTokenData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.AppColors
import unnamed.CameraScreen
import unnamed.HomeScreen
import unnamed.ImageGalleryScreen
import unnamed.Screen
import unnamed.SharingStartedImpl

@Composable
fun TuncTheme(content: @Composable () -> Unit) {
    // Surface and background share one colour, and text on either uses AppColors.Text, so content
    // drawn on a Surface looks the same as content drawn directly on the background.
    val colors = darkColorScheme(
        primary = AppColors.Primary,
        error = AppColors.Error,
        background = AppColors.Background,
        surface = AppColors.Background,
        onBackground = AppColors.Text,
        onSurface = AppColors.Text
    )
    MaterialTheme(colorScheme = colors) {
        Surface(Modifier.fillMaxSize(), color = AppColors.Background, content = content)
    }
}

/** Shows a short splash, then content. */
@Composable
fun AppSplashScreen(content: @Composable () -> Unit) {
    // remember keeps done across recompositions, so the splash shows only once while this
    // composable stays in composition.
    val done = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // Suspends for 1200 ms without blocking the UI thread; if the composable leaves
        // composition first, the effect is cancelled and content is not shown from this run.
        delay(1200)
        done.value = true
    }
    if (done.value) content() else CenteredText("Starting..." to AppColors.accent)
}

@Composable
private fun CenteredText(vararg lines: Pair<String, androidx.compose.ui.graphics.Color>) {
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.Center, Alignment.CenterHorizontally) {
        lines.forEach { (text, color) -> Text(text, color = color, fontSize = 16.sp, fontFamily = FontFamily.Monospace) }
    }
}

/**
 * Registers this device's hardware key with the server, showing the retry countdown, and hands the
 * username and key on once registered.
 */
@Composable
fun OnboardingScreen(onDeviceRegistered: (String, String) -> Unit) {
    val status = remember { mutableStateOf("Registering device...") }
    val countdown = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // Key creation runs on Dispatchers.IO, and any exception ends the effect with its message
        // shown, before any registration attempt is made.
        val publicKey = try {
            withContext(Dispatchers.IO) { CryptoManager.getOrCreateHardwarePublicKey() }
        } catch (e: Exception) {
            error.value = "Device key unavailable: ${e.message}"
            return@LaunchedEffect
        }
        // The lambda receives the seconds left before each retry, and that value drives the
        // countdown branch below.
        val result = SharingStartedImpl.EAGERLY.registerDeviceWithRetry(publicKey) { countdown.value = it }
        // A success with a null username counts as a failure. When result.error is also null,
        // error.value stays null and the screen keeps showing the countdown or status text.
        if (result.isSuccess && result.username != null) onDeviceRegistered(result.username, publicKey)
        else error.value = result.error
    }
    when {
        // Order matters: an error wins over a running countdown, and the plain status shows only
        // when neither applies.
        error.value != null -> CenteredText("Registration failed" to AppColors.error, error.value!! to AppColors.text)
        countdown.value > 0 -> CenteredText(
            "Server unreachable" to AppColors.error, "Retrying in ${countdown.value} s" to AppColors.text
        )
        else -> CenteredText(status.value to AppColors.accent)
    }
}

@Composable
fun Navigation(publicKey: String, username: String) {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = Screen.Home.route) {
        composable(Screen.Home.route) { HomeScreen(navController, Screen.Home.route, username) }
        composable(Screen.CameraCapture.route) { CaptureSessionScreen(navController, publicKey, username) }
        // sessionId comes from the {sessionId} path segment of the gallery route; with no
        // arguments it is null.
        composable(Screen.ImageGallery.route) { entry ->
            ImageGalleryScreen(publicKey, username, entry.arguments?.getString("sessionId"))
        }
    }
}

/** Gets the current fix, asks the server for an upload session there, then opens the camera. */
@Composable
fun CaptureSessionScreen(navController: NavController, publicKey: String, username: String) {
    val context = LocalContext.current
    val token = remember { mutableStateOf<UploadTokenData?>(null) }
    val status = remember { mutableStateOf("Getting location...") }
    LaunchedEffect(Unit) {
        // A null fix stops here with a status message, so no token is requested without
        // coordinates.
        val fix = LocationManager.getCurrentLocation(context)
        if (fix == null) {
            status.value = "Location unavailable"
            return@LaunchedEffect
        }
        status.value = "Starting capture session..."
        // capturedAtMillis is divided by 1000 because the request takes epoch seconds: 12_345_678
        // ms becomes 12_345 s, and the remainder is dropped.
        val (value, error) = NetworkManager.getUploadToken(
            publicKey, fix.latitude, fix.longitude, fix.accuracyMeters, fix.altitudeMeters,
            fix.verticalAccuracyMeters, fix.bearingDegrees, fix.speedMetersPerSecond, fix.capturedAtMillis / 1000, username
        )
        // On refusal only the status changes and the camera does not open; a token switches the
        // screen to CameraScreen on the next recomposition.
        if (value == null) status.value = "Capture session refused: $error" else token.value = value
    }
    val session = token.value
    if (session != null) CameraScreen(navController, session.uploadUrl, session.sessionId)
    else Box(Modifier.fillMaxSize()) { CenteredText(status.value to AppColors.text) }
}
