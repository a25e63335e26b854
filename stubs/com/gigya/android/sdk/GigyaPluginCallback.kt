// Stand-in for the Gigya Android SDK (com.gigya.android.sdk), not served by any registry:
// the events of a screen set; the stand-in screen sends screen load, submit, login, logout,
// hide and cancel.
package com.gigya.android.sdk

import com.gigya.android.sdk.ui.plugin.GigyaPluginEvent

abstract class GigyaPluginCallback<T> {
    open fun onError(event: GigyaPluginEvent) {}
    open fun onCanceled() {}
    open fun onBeforeValidation(event: GigyaPluginEvent) {}
    open fun onAfterValidation(event: GigyaPluginEvent) {}
    open fun onBeforeSubmit(event: GigyaPluginEvent) {}
    open fun onSubmit(event: GigyaPluginEvent) {}
    open fun onAfterSubmit(event: GigyaPluginEvent) {}
    open fun onBeforeScreenLoad(event: GigyaPluginEvent) {}
    open fun onAfterScreenLoad(event: GigyaPluginEvent) {}
    open fun onFieldChanged(event: GigyaPluginEvent) {}
    open fun onHide(event: GigyaPluginEvent, reason: String?) {}
    open fun onLogin(accountObj: T & Any) {}
    open fun onLogout() {}
    open fun onConnectionAdded() {}
    open fun onConnectionRemoved() {}
}
