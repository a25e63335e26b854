/*
 * Holds client configuration values read from JSON under snake_case keys; every field is a
 * nullable String that defaults to null, even the ones that carry flags or lists.
 */
package io.piano.android.api.anon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientConfigurationsDto(
    @Json(name = "ga_account")
    val gaAccount: String? = null,
    @Json(name = "is_performance_metrics_enabled")
    val isPerformanceMetricsEnabled: String? = null,
    @Json(name = "performance_metrics_ga_account")
    val performanceMetricsGaAccount: String? = null,
    @Json(name = "performance_metrics_track_only_aids")
    val performanceMetricsTrackOnlyAids: String? = null,
    @Json(name = "msqa_client_id")
    val msqaClientId: String? = null
)
