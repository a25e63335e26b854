/*
 * Starts comScore analytics at most once per process through a companion object whose fields and
 * method are exposed to Java as statics. Callers set publisherId and publisherSecret, then call
 * start with a Context, which registers a publisher configuration built from the ID and starts
 * Analytics.
 */
package com.ralsabex.nativecore.helpers

import android.content.Context
import android.util.Log
import com.comscore.Analytics
import com.comscore.PublisherConfiguration

class ComscoreHelper {

    companion object {

        val TAG = "ComscoreHelper"

        var analyticsStarted = false

        /**
         * Publisher ID.
         */
        @JvmField
        var publisherId: String = ""
        /**
         * Publisher secret.
         */
        @JvmField
        var publisherSecret: String = ""

        /**
         * Start Comscore tracking.
         *
         * @param context the context used to start analytics.
         */
        @JvmStatic
        fun start(context: Context) {
            if (analyticsStarted) return
            // The flag is set before the credential check, so only the first call does any work,
            // whatever its outcome.
            analyticsStarted = true

            if (publisherId.isEmpty() || publisherSecret.isEmpty()) {
                Log.e(TAG, "ComscoreHelper not initialized")
                return
            }

            val publisherConfig = PublisherConfiguration.Builder()
                .publisherId(publisherId)
                .build()
            Analytics.getConfiguration().addClient(publisherConfig)
            Analytics.start(context)
        }
    }
}
