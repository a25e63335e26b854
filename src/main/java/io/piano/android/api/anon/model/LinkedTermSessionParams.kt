package io.piano.android.api.anon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request parameters necessary to construct
 * a SessionUser when using the Linked Term integration.
 *
 * @param trackingId Tracking ID from the Piano tag container (if present).
 * @param tbc The Term By Code for the partner.
 * @param pcid The Piano Client Application ID.
 * @param offerId Unique ID for the offer.
 * @param offerTemplateId Template ID for the offer.
 * @param offerTemplateVersionId Version ID for the offer.
 * @param pageViewId ID for the page view.
 * @param pageViewContent Content information for the page view.
 * @param consents Consent preferences for targeted ads, comma-delimited.
 * @param previousUserSegments User segments of the subscriber, comma-delimited.
 * @param userState Current state of the linked term session.
 */
@JsonClass(generateAdapter = true)
data class LinkedTermSessionParams(
    @Json(name = "tracking_id")val trackingId: String?  = null,
    @Json(name = "tbc") val tbc: String?  = null,
    @Json(name = "pcid") val pcid: String?  = null,
    @Json(name = "offer_id") val offerId: String?  = null,
    @Json(name = "offer_template_id") val offerTemplateId: String?  = null,
    @Json(name = "offer_template_version_id") val offerTemplateVersionId: String?  = null,
    @Json(name = "page_view_id") val pageViewId: String?  = null,
    @Json(name = "page_view_content") val pageViewContent: LinkedTermPageViewContentParams? = null,
    @Json(name = "consents") val consents: String? = null,
    @Json(name = "previous_user_segments") val previousUserSegments: String? = null,
    @Json(name = "user_state") val userState: String? = null,
)
