package io.piano.android.api.anon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request parameters for the linked term page view content event.
 *
 * @param contentCreated The date the content was created.
 * @param contentAuthor The author of the content.
 * @param contentSection The section of the content.
 * @param contentType The type of the content.
 * @param tags A list of tags associated with the content.
 */
@JsonClass(generateAdapter = true)
data class LinkedTermPageViewContentParams(
    @Json(name = "content_created") val contentCreated: String? = null,
    @Json(name = "content_author") val contentAuthor: String? = null,
    @Json(name = "content_section") val contentSection: String? = null,
    @Json(name = "content_type") val contentType: String? = null,
    @Json(name = "tags") val tags: List<String>? = null
)
