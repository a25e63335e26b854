package com.ixdavio.android.utils

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushMessage

/**
 * Hands every received push that has an alert to [PushNotificationAlertReceiver] as a local
 * broadcast. Only a started screen has that receiver registered, so the alert shows only while the
 * app is in front.
 */
class PHAirshipPushListener(_context: Context) : PushListener {

    /**
     * Keeps the application context so the listener never holds on to an Activity.
     */
    val context: Context = _context.applicationContext

    override fun onPushReceived(message: PushMessage, notificationPosted: Boolean) {
        if (message.alert.isNullOrEmpty()) return
        val intent = Intent(PushNotificationAlertReceiver.ACTION)
            .putExtra(PushNotificationAlertReceiver.KEY_MSG, message)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
