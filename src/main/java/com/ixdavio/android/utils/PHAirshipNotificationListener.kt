/*
 * Airship notification listener that records an "Open_Push" analytics event when a notification is
 * opened. The other callbacks do nothing, and those that return a value return false.
 */
package com.ixdavio.android.utils

import android.content.Context
import com.ralsabex.nativecore.AnalyticsWrapper
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener

class PHAirshipNotificationListener(_context: Context) : NotificationListener {

    /**
     * The application context is kept rather than the one passed in, so the listener does not hold
     * on to an Activity.
     */
    val context: Context = _context.applicationContext

    override fun onNotificationPosted(ni: NotificationInfo) {

    }

    override fun onNotificationOpened(ni: NotificationInfo): Boolean {
        AnalyticsWrapper(context).event("Open_Push", "", "")
        // Returning false leaves the handling of the open to Airship's default behaviour.
        return false
    }

    override fun onNotificationBackgroundAction(ni: NotificationInfo, btn: NotificationActionButtonInfo) {

    }

    override fun onNotificationForegroundAction(ni: NotificationInfo, btn: NotificationActionButtonInfo): Boolean {
        return false
    }

    override fun onNotificationDismissed(ni: NotificationInfo) {
    }
}
