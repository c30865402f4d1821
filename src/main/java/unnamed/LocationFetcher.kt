/*
 * Resolves one location fix for the caller, or null when no location service, permission or
 * enabled provider is available. It first tries the last known fix, reading GPS before network,
 * and returns it if the recency check accepts it. Otherwise it registers a GPS and a network
 * listener on the main looper, and whichever fires first resumes the coroutine and unregisters
 * both. The shared hasResumed flag makes sure only one path resumes, and cancellation unregisters
 * both listeners.
 */
package unnamed

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Fetches the current location, preferring a recent last known location.
 *
 * Side effects: Requests location updates from GPS and network providers
 *
 * Returns null at once if LocationManager is unavailable, and a recent last known location from
 * GPS or network if there is one. Otherwise it requests location updates, and cancellation removes
 * the listeners.
 */
internal suspend fun fetchLocation(
    context: Context,
): LocationSnapshot? = suspendCancellableCoroutine { continuation ->
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    if (locationManager == null) {
        continuation.resume(null)
        return@suspendCancellableCoroutine
    }

    // Set by whichever path resumes first, so later callbacks return early instead of resuming the
    // continuation a second time, which would throw.
    var hasResumed = false
    try {
        // Network is read only when GPS has no fix. A stale GPS fix therefore hides a fresh
        // network fix, and the code falls through to live updates.
        val lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (lastLocation != null && com.rentalio.app.core.LocationManager.isLocationRecent(lastLocation)) {
            hasResumed = true
            continuation.resume(
                LocationSnapshot(
                    latitude = lastLocation.latitude,
                    longitude = lastLocation.longitude,
                    accuracyMeters = lastLocation.accuracy,
                    altitudeMeters = lastLocation.altitude,
                    verticalAccuracyMeters = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The vertical accuracy property exists only from API 26 (O), so older
                        // devices report null.
                        lastLocation.verticalAccuracyMeters
                    } else {
                        null
                    },
                    bearingDegrees = if (lastLocation.hasBearing()) lastLocation.bearing
                    else null,
                    speedMetersPerSecond = if (lastLocation.hasSpeed()) lastLocation.speed
                    else null,
                    capturedAtMillis = lastLocation.time,
                ),
            )
            return@suspendCancellableCoroutine
        }
    } catch (_: SecurityException) {
        // Missing location permission makes getLastKnownLocation throw here, and the fetch ends
        // with null rather than registering listeners.
        continuation.resume(null)
        return@suspendCancellableCoroutine
    }

    // Declared before assignment because each listener must unregister the other, which would not
    // exist yet with plain vals.
    lateinit var gpsListener: LocationListener
    lateinit var networkListener: LocationListener
    gpsListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            if (hasResumed) return
            hasResumed = true
            // Both listeners are removed before resuming so neither provider keeps delivering
            // updates after the result is taken.
            locationManager.removeUpdates(this)
            locationManager.removeUpdates(networkListener)
            continuation.resume(location.toSnapshot())
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(p: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(p: String) {}
        // A disabled provider ends the whole fetch with null only when the other provider is off
        // too; while it is on, its listener stays registered for a fix.
        override fun onProviderDisabled(p: String) {
            if (hasResumed || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return
            hasResumed = true
            locationManager.removeUpdates(this)
            locationManager.removeUpdates(networkListener)
            continuation.resume(null)
        }
    }
    networkListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            if (hasResumed) return
            hasResumed = true
            locationManager.removeUpdates(this)
            locationManager.removeUpdates(gpsListener)
            continuation.resume(location.toSnapshot())
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(p: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(p: String) {}
        override fun onProviderDisabled(p: String) {
            // Mirrors the GPS listener: the fetch gives up only when GPS is also disabled.
            if (hasResumed || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return
            hasResumed = true
            locationManager.removeUpdates(this)
            locationManager.removeUpdates(gpsListener)
            continuation.resume(null)
        }
    }
    try {
        // A minimum time of 0 and a distance of 0 ask for the first fix as soon as the provider
        // has one.
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            0L,
            0f,
            gpsListener,
            Looper.getMainLooper(),
        )
    } catch (_: SecurityException) {}
    try {
        locationManager.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER,
            0L,
            0f,
            networkListener,
            Looper.getMainLooper(),
        )
    } catch (_: SecurityException) {}

    try {
        // Runs when the caller cancels, for example when a timeout wrapped around this call
        // expires, so neither listener stays registered afterwards.
        continuation.invokeOnCancellation {
            locationManager.removeUpdates(gpsListener)
            locationManager.removeUpdates(networkListener)
        }
    } catch (_: SecurityException) {
        continuation.resume(null)
    }
}
