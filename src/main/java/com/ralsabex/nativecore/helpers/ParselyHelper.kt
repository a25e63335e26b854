/*
 * Records a Parsely pageview for a trimmed URI, labelling it "Subscribers" or "Non-Subscribers"
 * from Piano's access check.
 */
package com.ralsabex.nativecore.helpers

import com.parsely.parselyandroid.ParselyTracker

class ParselyHelper {

    fun track(inputUri: String?) {
        val uri: String = inputUri?.trim()?:""
        // Blank or whitespace-only input records nothing.
        if(uri.length < 1) return

        val tracker = ParselyTracker.sharedInstance()

        // Only leading-slash paths are prefixed, so baseUrl "B" with "/news" gives "B/news".
        val url = if (uri.startsWith("/")) baseUrl + uri else uri

        val pianoHelper = PianoHelper.getInstance()
        val accessCallback: (Boolean) -> Unit = { hasAccess: Boolean ->
            val metaData: Map<String, String> = mapOf(
                "plan" to if(hasAccess) "Subscribers" else "Non-Subscribers"
            )
            tracker.trackPageview(url, urlRef, null, metaData)
        }
        // Without a Piano instance the view is tracked as Non-Subscribers.
        if (pianoHelper != null){
            pianoHelper.userHasGenericAccess(accessCallback)
        } else { accessCallback(false) }
    }

    /**
     * Shared by all instances; urlRef is sent as the referrer.
     */
    companion object {
        var urlRef: String = ""
        var baseUrl: String = ""
    }
}
