/*
 * Checks how MainActivity starts against a stub host. A first start registers the hardware key and
 * stores it with the username. A start with stored values skips registration. A refusing host gets
 * a retry countdown, and nothing is saved.
 */
package com.rentalio.app

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rentalio.app.core.CryptoManager
import com.rentalio.stub.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = Host.prepare()
    /**
     * The preferences file in which the app keeps the registered username and key.
     */
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("tunc_prefs", Context.MODE_PRIVATE)

    private fun waitForText(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun freshStartRegistersKeyAndReachesHome() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Permissions Required")
            val key = prefs.getString("public_key", null)!!
            assertEquals(CryptoManager.getOrCreateHardwarePublicKey(), key)
            assertEquals(server.usernameFor(key), prefs.getString("username", null))
        }
    }

    @Test
    fun savedStartSkipsOnboarding() {
        // Stored values make the app skip onboarding, so the host never learns this key.
        prefs.edit().putString("username", "someone").putString("public_key", "A".repeat(40)).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Permissions Required")
            assertEquals(null, server.usernameFor("A".repeat(40)))
        }
    }

    @Test
    fun refusingServerShowsCountdownAndSavesNothing() {
        // The host answers 503 from here on, so registration keeps failing and the retry screen
        // stays up.
        server.forcedStatus = 503
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Retrying in")
            rule.onNodeWithText("Server unreachable").assertExists()
            assertNull(prefs.getString("username", null))
        }
    }
}
