/*
 * Holds one consent entry read from JSON; all six fields are nullable Strings that default to
 * null, so sort_order and checked arrive as text rather than numbers or booleans.
 */
package io.piano.android.api.anon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConsentModel(
    @Json(name = "consent_pub_id")
    val consentPubId: String? = null,
    @Json(name = "display_text")
    val displayText: String? = null,
    @Json(name = "field_name")
    val fieldName: String? = null,
    @Json(name = "field_id")
    val fieldId: String? = null,
    @Json(name = "sort_order")
    val sortOrder: String? = null,
    @Json(name = "checked")
    val checked: String? = null
)
