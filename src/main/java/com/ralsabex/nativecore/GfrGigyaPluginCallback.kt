/*
 * Adapts the full Gigya plugin callback set into one listener that receives every event as a map.
 * Callbacks that carry a GigyaPluginEvent forward a copy of its eventMap through common. Callbacks
 * with no event build a small map whose EVENT_KEY entry names what happened. The listener can only
 * tell events apart by what the map contains.
 */
package com.ralsabex.nativecore

import com.gigya.android.sdk.GigyaPluginCallback
import com.gigya.android.sdk.ui.plugin.GigyaPluginEvent

class GfrGigyaPluginCallback<T>(val rawListener: (Map<String,Any>)->Unit)
    : GigyaPluginCallback<T>() {

    val EVENT_KEY   = "eventName"

    fun common(e: GigyaPluginEvent){
        rawListener(e.eventMap.toMap())
    }

    override fun onError(event: GigyaPluginEvent) {
        common(event)
    }

    override fun onCanceled() {
        rawListener(mapOf(EVENT_KEY to "canceled"))
    }

    override fun onBeforeValidation(e: GigyaPluginEvent) {
        common(e)
    }

    override fun onAfterValidation(e: GigyaPluginEvent) {
        common(e)
    }

    override fun onBeforeSubmit(e: GigyaPluginEvent) {
        common(e)
    }

    override fun onSubmit(e: GigyaPluginEvent) {
        common(e)
    }

    override fun onAfterSubmit(e: GigyaPluginEvent) {
        common(e)
    }

    override fun onBeforeScreenLoad(e: GigyaPluginEvent) {
        common(e)
    }

    override fun onAfterScreenLoad(e: GigyaPluginEvent) {
        common(e)
    }

    override fun onFieldChanged(e: GigyaPluginEvent) {
        common(e)
    }

    /**
     * Only the event map is passed on; the reason argument is not included in what the listener
     * receives.
     */
    override fun onHide(e: GigyaPluginEvent, reason: String?) {
        common(e)
    }

    /**
     * T & Any makes account non-null, so the login map always carries an actual account object
     * under "account".
     */
    override fun onLogin(account: T & Any) {
        rawListener(mapOf(EVENT_KEY to "login", "account" to account))
    }

    override fun onLogout() {
        rawListener(mapOf(EVENT_KEY to "logout"))
    }

    override fun onConnectionAdded() {
        rawListener(mapOf(EVENT_KEY to "connectionAdded"))
    }

    override fun onConnectionRemoved() {
        rawListener(mapOf(EVENT_KEY to "connectionRemoved"))
    }
}
