/*
 * Checks the device's location setting and calls exactly one of the two callbacks, right away on
 * the calling thread.
 */
package com.ralsabex.nativecore

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat

object Location {
    /**
     * Runs onEnabled when the device's location services are on, otherwise onDisabled.
     */
    @JvmStatic
    fun checkForLocationServices(activity: Activity, onEnabled: () -> Unit, onDisabled: () -> Unit) {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The compat call also works on API levels where LocationManager lacks isLocationEnabled.
        if (LocationManagerCompat.isLocationEnabled(manager)) onEnabled() else onDisabled()
    }
}
