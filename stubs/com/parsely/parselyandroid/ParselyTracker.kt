// Stand-in for the Parse.ly Android SDK (com.parsely.parselyandroid), not served by any registry:
// the shared tracker logs each pageview it is sent and keeps them in `pageviews` for tests.
package com.parsely.parselyandroid

import android.util.Log
import java.util.Collections

class ParselyTracker private constructor() {
    data class Pageview(val url: String, val urlRef: String, val urlMetadata: Any?, val extraData: Map<String, Any>?)

    val pageviews: MutableList<Pageview> = Collections.synchronizedList(ArrayList())

    fun trackPageview(url: String, urlRef: String, urlMetadata: Any?, extraData: Map<String, Any>?) {
        Log.i("ParselyTracker", "pageview: $url ref=$urlRef $extraData")
        pageviews.add(Pageview(url, urlRef, urlMetadata, extraData))
    }

    companion object {
        private val shared = ParselyTracker()

        @JvmStatic
        fun sharedInstance() = shared
    }
}
