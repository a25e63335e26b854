/*
 * Wraps an API reply: a status code, a timestamp read from "ts", a typed payload and optional
 * paging counts, with a generated Moshi adapter.
 */
package io.piano.android.api.common

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class ApiResponse<out T>(
    val code: Int,
    @Json(name = "ts") val date: Date,
    val data: T,
    val count: Int? = null,
    val limit: Int? = null,
    val offset: Int? = null,
    val total: Int? = null
)
