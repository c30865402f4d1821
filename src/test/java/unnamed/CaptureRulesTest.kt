/*
 * Tests three location and image rules under Robolectric with a shadow location service. One is
 * location recency. Another is fetchLocation's choice between a recent last-known fix and a live
 * update. The last is readUprightImageBytes' EXIF-driven rotation. Coroutines started UNDISPATCHED
 * run until they suspend, so each live-update wait registers before the test feeds a location and
 * idles the main looper to deliver it.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.media.ExifInterface
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import com.rentalio.app.core.LocationManager as Locations

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureRulesTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val manager = shadowOf(context.getSystemService(android.location.LocationManager::class.java))

    /**
     * A GPS fix at the given latitude whose time is ageMs before now; a negative age puts it in
     * the future.
     */
    private fun fix(latitude: Double, ageMs: Long) = Location(GPS_PROVIDER).apply {
        this.latitude = latitude
        time = System.currentTimeMillis() - ageMs
    }

    @Test
    fun recentMeansUnderFiveMinutesOrFuture() {
        // The cut-off is five minutes: 299 seconds old counts as recent and 301 does not, while a
        // fix a minute ahead also counts.
        assertTrue(Locations.isLocationRecent(fix(0.0, 299_000)))
        assertFalse(Locations.isLocationRecent(fix(0.0, 301_000)))
        assertTrue(Locations.isLocationRecent(fix(0.0, -60_000)))
    }

    @Test
    fun fetchLocationRecentStaleAndDisabled() = runBlocking {
        manager.setLastKnownLocation(GPS_PROVIDER, fix(1.0, 0))
        assertEquals(1.0, fetchLocation(context)!!.latitude, 0.0)

        manager.setProviderEnabled(NETWORK_PROVIDER, true)
        // A ten-minute-old fix is stale, so the call waits and returns the live fix at latitude 2.
        manager.setLastKnownLocation(GPS_PROVIDER, fix(1.0, 600_000))
        val live = async(start = CoroutineStart.UNDISPATCHED) { fetchLocation(context) }
        manager.simulateLocation(fix(2.0, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2.0, live.await()!!.latitude, 0.0)

        manager.setLastKnownLocation(GPS_PROVIDER, fix(1.0, 600_000))
        val networkOnly = async(start = CoroutineStart.UNDISPATCHED) { fetchLocation(context) }
        // With GPS off, the update from the network provider is the one returned.
        manager.setProviderEnabled(GPS_PROVIDER, false)
        manager.simulateLocation(Location(NETWORK_PROVIDER).apply { latitude = 3.0 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3.0, networkOnly.await()!!.latitude, 0.0)

        val disabled = async(start = CoroutineStart.UNDISPATCHED) { fetchLocation(context) }
        // Disabling the last enabled provider ends the wait with null.
        manager.setProviderEnabled(NETWORK_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(disabled.await())
    }

    @Test
    fun uprightBytesRotateByExifOrFallBack() {
        val portrait = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888)
        // The first 400 pixels fill rows 0 to 19, so the top half is red and the bottom half blue.
        portrait.setPixels(IntArray(800) { if (it < 400) Color.RED else Color.BLUE }, 0, 20, 0, 0, 20, 40)
        val file = File.createTempFile("shot", ".jpg")
        file.outputStream().use { portrait.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        ExifInterface(file).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_180}"); saveAttributes() }
        val upright = readUprightImageBytes(file).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(20, upright.width)
        // After a 180-degree turn the blue half is on top and the width stays 20, so pixel (10, 5)
        // is blue.
        assertTrue(Color.blue(upright.getPixel(10, 5)) > 200)

        // Bytes that are not an image come back unchanged.
        file.writeBytes(byteArrayOf(1, 2, 3))
        assertArrayEquals(byteArrayOf(1, 2, 3), readUprightImageBytes(file))
    }
}
