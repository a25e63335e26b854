/*
 * Receives Firebase Cloud Messaging callbacks and, after the base class handles each one, passes
 * token refreshes and every received message to Airship's Firebase integration, logging both under
 * TAG.
 */
package com.ralsabex.nativecore

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.urbanairship.push.fcm.AirshipFirebaseIntegration

class GfrFirebaseMessagingService : FirebaseMessagingService() {

    val TAG = "GFR_FCM"

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Only the application context is passed here; the new token string itself is not
        // forwarded.
        AirshipFirebaseIntegration.processNewToken(applicationContext)

        Log.d(TAG, "onNewToken")
    }
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.d(TAG, "onMessageReceived: " + message)
        AirshipFirebaseIntegration.processMessageSync(applicationContext, message)
    }

}
