/*
 * Holds the offer identifiers of a linked-term event session as three optional strings, each
 * defaulting to null.
 */
package io.piano.android.api.anon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinkedTermEventSessionOffer(
    @Json(name = "offerId")
    val offerId: String? = null,
    @Json(name = "offerTemplateId")
    val offerTemplateId: String? = null,
    @Json(name = "offerTemplateVersionId")
    val offerTemplateVersionId: String? = null
)
