/*
 * Links a VideoWebView to its page script. Kotlin sends JavaScript through javascript: URLs, and
 * the page answers by calling the methods exposed as VideoWebViewJS, which store each answer in a
 * shared map. The caller then polls that map briefly to read the answer.
 */
package com.ralsabex.nativecore.video

import android.util.Log
import android.webkit.JavascriptInterface
import java.util.Collections

class VideoWebViewJS(val webView : VideoWebView) {
    init {
        webView.addJavascriptInterface(this, "VideoWebViewJS")
    }

    /**
     * Written on the JavaScript bridge thread and read by the polling caller, hence synchronized.
     */
    private val jsValues = Collections.synchronizedMap(HashMap<String, Any?>())

    companion object {
        const val TAG = "VideoWebViewJS"
        const val KEY_POSITION = "position"
        const val KEY_STATE = "state"
        const val KEY_IS_AD_PLAYING = "is_ad_playing"
        // A wait lasts at most 7 × 50 ms = 350 ms.
        const val LOOP_MAX = 7L
        const val LOOP_INTERVAL = 50L
    }

    fun refreshIframes() = js("refreshIframeSize()")

    /**
     * Execute a JS code in WebView
     */
    private fun js(code : String) =
            webView.loadUrl("javascript:$code")


    /**
     * Blocks the calling thread while polling. Returns null if no answer arrives in time.
     */
    private fun waitAndReturn(key : String) : Any? {
        Log.d(TAG, "waiting for: $key")

        // Drops any stale answer so only a reply to the script just sent is returned.
        jsValues.remove(key)
        for(i in 0 until LOOP_MAX){
            Thread.sleep(LOOP_INTERVAL)
            Log.d(TAG, "hop #$i")

            if(jsValues.containsKey(key)){
                val o = jsValues[key]
                Log.d(TAG, "value found: $o")
                jsValues.remove(key)
                return o
            }
        }
        Log.d(TAG, "wait ends without value")
        return null
    }

    fun pause() {
        Log.d(TAG, "pause()")

        // check if ad is playing
        js("VideoWebViewJS.isAdPlaying(myGFRMPlayer.ads.isAdPlaying());")

        Log.d(TAG, "checking if ad is playing")

        val o = waitAndReturn(KEY_IS_AD_PLAYING)
        // No answer, or an ad playing, pauses the WebView timers. Otherwise the page's
        // stopPlayback() runs.
        if(o == null){
            webView.pauseTimers()
        } else {
            Log.d(TAG, "ad playing: $o")
            if("true" == o){
                webView.pauseTimers()
            } else {
                js("stopPlayback()")
            }
        }
    }

    fun isPlaying() : Boolean{

        js("VideoWebViewJS.state(myGFRMPlayer.paused());")

        val o = waitAndReturn(KEY_STATE)
        // A timeout counts as not playing.
        if(o == null){
            return false
        }
        // The page answers whether the player is paused, so only the string "false" counts as
        // playing.
        return "false" == o
    }

    /**
     * The page passes its answers as strings.
     */
    @JavascriptInterface
    fun state(state : String) {
        jsValues[KEY_STATE] = state
    }

    @JavascriptInterface
    fun isAdPlaying(isPlaying : String) {
        jsValues[KEY_IS_AD_PLAYING] = isPlaying
    }
}
