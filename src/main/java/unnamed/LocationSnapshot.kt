/*
 * Converts an Android Location into a plain immutable snapshot that the capture request can send.
 */
package unnamed

import android.location.Location
import android.os.Build

/** One location fix, as fetchLocation hands it on. */
data class LocationSnapshot(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float,
    val altitudeMeters: Double,
    val verticalAccuracyMeters: Float?,
    val bearingDegrees: Float?,
    val speedMetersPerSecond: Float?,
    val capturedAtMillis: Long,
)

/**
 * verticalAccuracyMeters exists only on API 26 (O) and later. Bearing and speed become null when
 * the fix lacks them, rather than 0.
 */
fun Location.toSnapshot() = LocationSnapshot(
    latitude = latitude,
    longitude = longitude,
    accuracyMeters = accuracy,
    altitudeMeters = altitude,
    verticalAccuracyMeters = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) verticalAccuracyMeters else null,
    bearingDegrees = if (hasBearing()) bearing else null,
    speedMetersPerSecond = if (hasSpeed()) speed else null,
    capturedAtMillis = time,
)
