/*
 * Holds the session details sent with a linked-term event as a Moshi-serialized value. Every
 * property is nullable and defaults to null, so any JSON key may be missing. The generated adapter
 * reads each property under the key of the same name.
 */
package io.piano.android.api.anon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinkedTermEventSession(
    @Json(name = "trackingId")
    val trackingId: String? = null,
    @Json(name = "tbc")
    val tbc: String? = null,
    @Json(name = "pcid")
    val pcid: String? = null,
    @Json(name = "offer")
    val offer: LinkedTermEventSessionOffer? = null,
    @Json(name = "pageViewId")
    val pageViewId: String? = null,
    @Json(name = "pageViewContent")
    val pageViewContent: LinkedTermEventPageViewContent? = null,
    @Json(name = "userAgent")
    val userAgent: String? = null,
    @Json(name = "consents")
    val consents: String? = null,
    @Json(name = "previousUserSegments")
    val previousUserSegments: String? = null,
    @Json(name = "userState")
    val userState: UserState? = null
) {

    /**
     * Each constant is read and written as the string in its Json annotation, for example
     * hasActiveAccess for HASACTIVEACCESS.
     */
    enum class UserState {
        @Json(name = "na")
        NA,

        @Json(name = "anon")
        ANON,

        @Json(name = "registered")
        REGISTERED,

        @Json(name = "hasActiveAccess")
        HASACTIVEACCESS
    }
}
