// Stand-in for the Gigya Android SDK (com.gigya.android.sdk), not served by any registry:
// the JSON answer of an API call of the local sign-in stand-in.
package com.gigya.android.sdk.api

import org.json.JSONObject

class GigyaApiResponse(private val json: String) {

    val errorCode: Int get() = JSONObject(json).optInt("errorCode")

    fun asJson(): String = json

    /** Reads a dotted path ("sessionInfo.sessionToken"); null when absent or of another type. */
    fun <V> getField(key: String, clazz: Class<V>): V? {
        var node: Any? = JSONObject(json)
        for (part in key.split(".")) node = (node as? JSONObject)?.opt(part)
        return if (clazz.isInstance(node)) clazz.cast(node) else null
    }
}
