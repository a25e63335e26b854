// Stand-in for Piano Composer (io.piano.android.composer), not served by any registry: init only,
// which is all the app calls; it logs the application id and endpoint and runs no experiences.
package io.piano.android.composer

import android.content.Context
import android.util.Log

object Composer {
    enum class Endpoint { SANDBOX, PRODUCTION }

    @JvmStatic
    fun init(context: Context, aid: String, endpoint: Endpoint) {
        Log.i("Composer", "init: $aid on $endpoint")
    }
}
