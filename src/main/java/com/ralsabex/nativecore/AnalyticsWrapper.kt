/*
 * Sends screen views and events to Firebase Analytics, adding this instance's dimensions as event
 * parameters and its user dimensions as user properties. While populatingDimensions is true,
 * screen, event and eventMultiple queue their calls instead of sending them. Setting the flag to
 * false replays the queues and clears them. Each screen view that is sent also appends a map of
 * its parameters and dimensions to screenTrail, which every instance shares through the companion
 * object.
 */
package com.ralsabex.nativecore

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsWrapper(context: Context) {
    companion object {
        const val TAG = "AnalyticsWrapperLog"
        /**
         * Nothing here clears it, so it grows by one map for each screen view sent by any
         * instance.
         */
        val screenTrail = ArrayList<Map<String, String>>()
    }

    val appContext = context.applicationContext

    /**
     * Copied into every event's parameters after the event's own, so a dimension overwrites an
     * event parameter with the same key.
     */
    val dimensions = HashMap<String, String>()
    val userDimensions = HashMap<String, String>()

    val pendingScreens = ArrayList<String>()
    data class PendingEvent(val category: String, val action: String?, val label: String?)
    val pendingEvents = ArrayList<PendingEvent>()
    data class PendingEventMultiple(val category: String, val params: Map<String, String>)
    val pendingEventsMultiple = ArrayList<PendingEventMultiple>()

    var populatingDimensions: Boolean = false
        set(value) {
            // The flag is stored before flushing so replayed calls send instead of queuing again;
            // setting false when it is already false still runs a flush of the empty queues.
            field = value
            if (!value) flushPending()
        }

    /**
     * Replay goes by type, not by original call order: all screens, then all single events, then
     * all multi-parameter events.
     */
    private fun flushPending() {
        pendingScreens.forEach { screen(it) }
        pendingScreens.clear()
        pendingEvents.forEach { event(it.category, it.action, it.label) }
        pendingEvents.clear()
        pendingEventsMultiple.forEach { eventMultiple(it.category, it.params) }
        pendingEventsMultiple.clear()
    }

    private fun firebaseEvent(name: String, params: Bundle? = null) {
        // Calls with an empty name, including replayed ones, are dropped without logging.
        if (!name.isEmpty()) {
            val fb = FirebaseAnalytics.getInstance(appContext)
            // The copy keeps the dimensions added below out of the caller's bundle.
            val fbParams = if (params != null) Bundle(params) else Bundle()
            val trailDimensions = HashMap<String, String>()
            // Only string values reach the trail, because getString yields null for values of
            // other types.
            params?.keySet()?.forEach { key ->
                val value = params.getString(key)
                if (value != null)
                    trailDimensions[key] = value
            }
            dimensions.forEach {
                fbParams.putString(it.key, it.value)
                trailDimensions[it.key] = it.value
            }
            // User dimensions are set as user properties on every send rather than added to the
            // event, but they still appear in the trail entry.
            userDimensions.forEach {
                fb.setUserProperty(it.key, it.value)
                trailDimensions[it.key] = it.value
            }

            fb.logEvent(name, fbParams)
            Log.i(TAG, "Firebase => event: ${name}, ${fbParams}, $userDimensions")

            if (name == FirebaseAnalytics.Event.SCREEN_VIEW) {
                screenTrail.add(trailDimensions)
            }
        }
    }

    fun eventMultiple(category: String, params: Map<String, String>) {
        if (populatingDimensions) {
            Log.i(TAG, "event multiple pending: $category, $params")
            pendingEventsMultiple.add(PendingEventMultiple(category, params))
            return
        }
        Log.i(TAG, "event multiple: $category, $params")
        val bundle = Bundle()
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        firebaseEvent(category, bundle)
    }

    fun event(category: String, action: String?, label: String?) {
        if (populatingDimensions) {
            Log.i(TAG, "event pending: $category, $action, $label")
            pendingEvents.add(PendingEvent(category, action, label))
            return
        }
        Log.i(TAG, "event: $category, $action, $label")
        // For action "share" and label "menu" the event carries one parameter share=menu; if
        // either is null the event carries only the dimensions.
        if (action != null && label != null) {
            val bundle = Bundle()
            bundle.putString(action, label)
            firebaseEvent(category, bundle)
        } else {
            firebaseEvent(category)
        }
    }

    fun screen(name: String) {
        if (populatingDimensions) {
            Log.i(TAG, "screen pending: $name")
            pendingScreens.add(name)
            return
        }
        Log.i(TAG, "screen: $name")
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name)
        firebaseEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
}
