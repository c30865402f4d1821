/*
 * Entry activity that chooses between onboarding and the main navigation based on a username and
 * public key stored in private shared preferences, and keeps the system bars hidden. On first run,
 * the OnboardingScreen callback saves both values and calls recreate(). That reruns onCreate, so
 * the newly saved values are read back and Navigation is shown. Each time the window regains
 * focus, the bars are hidden again.
 */
package com.rentalio.app

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {

    /**
     * On API 30 and later this hides the bars through WindowInsetsController, and a swipe brings
     * them back only briefly. Older versions set the legacy immersive flags on the decor view
     * instead. Any exception is swallowed, so a failure leaves the bars visible and the activity
     * keeps running.
     */
    fun hideSystemBars() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Lets content lay out under the area the hidden bars occupied, so no blank strip
                // is reserved for them.
                window.setDecorFitsSystemWindows(false)
                val insetsController = window.insetsController
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.systemBars())
                    insetsController.systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView?.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
            }
        } catch (e: Exception) {
            // Failures to change system bar visibility are ignored
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These values are read once and captured by the composition; later writes are seen only
        // after recreate() runs onCreate again.
        val prefs = getSharedPreferences("tunc_prefs", MODE_PRIVATE)
        val savedHandle = prefs.getString("username", null)
        val savedPublicKey = prefs.getString("public_key", null)

        setContent {
            // Forces left-to-right layout for the whole UI tree, whatever the device locale.
            androidx.compose.runtime.CompositionLocalProvider(
                androidx.compose.ui.platform.LocalLayoutDirection provides androidx.compose.ui.unit.LayoutDirection.Ltr
            ) {
                TuncTheme {
                    AppSplashScreen {
                        // Both values must be non-blank, so a stored username with no key still
                        // sends the user back through onboarding.
                        if (savedHandle.isNullOrBlank() || savedPublicKey.isNullOrBlank()) {
                            OnboardingScreen(
                                onDeviceRegistered = { newHandle, newPublicKey ->
                                    prefs.edit()
                                        .putString("username", newHandle)
                                        .putString("public_key", newPublicKey)
                                        .apply()

                                    recreate()
                                }
                            )
                        } else {
                            // The isNullOrBlank contract smart-casts both values to non-null
                            // String in this branch.
                            Navigation(publicKey = savedPublicKey, username = savedHandle)
                        }
                    }
                }
            }
        }
    }

    /**
     * The system can show the bars again while focus is elsewhere, for example under a dialog, so
     * hiding is reapplied whenever focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemBars()
        }
    }
}
