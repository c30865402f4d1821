// Stand-in for the device that launches the app: runs the real MainActivity under Robolectric (the
// host), as a fresh install and then again with the saved registration. Each time the screen
// settles on something new it prints the screen's text and writes target/screens/NN.png. It
// asserts nothing. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.rentalio.stub

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rentalio.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()
    private var shots = 0

    @Test
    fun start() {
        val server = Host.prepare()
        println("Stand-in server at ${server.baseUrl()}")
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("tunc_prefs", Context.MODE_PRIVATE)
        // The compose clock moves only by the 100 ms steps below, while on a device it runs on its
        // own.
        rule.mainClock.autoAdvance = false
        println("== First start (fresh install)")
        run()
        val key = prefs.getString("public_key", null)
        val handle = prefs.getString("username", null)
        println("Saved handle: $handle; the server knows this key as: ${server.usernameFor(key)}")
        println("== Second start (saved registration)")
        run()
    }

    /** Launches MainActivity and follows its screens until one stays for 5 s. */
    private fun run() = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        var last = ""
        var steady = 0
        while (steady < 50) {
            Thread.sleep(100)
            rule.mainClock.advanceTimeBy(100)
            val text = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.joinToString(" | ")
            if (text == last) steady++ else {
                last = text
                steady = 0
                val file = File("target/screens/%02d.png".format(++shots)).apply { parentFile!!.mkdirs() }
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("[screen ${file.name}] $text")
            }
        }
    }
}
