/*
 * Location helpers. One runs TimedLocationFetcher on the main dispatcher with a timeout (30
 * seconds by default) and returns its snapshot or null. The others check whether a fix is fresh
 * and whether the platform location service is enabled.
 */
package com.rentalio.app.core

import android.content.Context
import android.location.Location
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LocationSnapshot
import unnamed.TimedLocationFetcher

object LocationManager {
    suspend fun getCurrentLocation(context: Context, timeoutMs: Long = 30_000L): LocationSnapshot? {
        return withContext(Dispatchers.Main) {
            TimedLocationFetcher(context = context, delayMillis = timeoutMs).fetch()
        }
    }

    fun isLocationRecent(location: Location): Boolean {
        // A fix 4 minutes old gives 240000 < 300000, so it counts as recent; at exactly 5 minutes
        // it does not. A timestamp in the future gives a negative age and also counts as recent.
        val ageMs = System.currentTimeMillis() - location.time
        return ageMs < 5 * 60 * 1000 // 5 minutes
    }

    fun isLocationEnabled(context: Context): Boolean {
        // If the service is missing or of another type, this returns false rather than throwing.
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager ?: return false
        return lm.isLocationEnabled
    }
}
