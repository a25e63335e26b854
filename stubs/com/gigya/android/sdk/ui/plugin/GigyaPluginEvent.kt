// Stand-in for the Gigya Android SDK (com.gigya.android.sdk), not served by any registry:
// an event of the stand-in screen set.
package com.gigya.android.sdk.ui.plugin

class GigyaPluginEvent(val eventMap: Map<String, Any>)
