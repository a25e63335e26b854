/*
 * Pairs a list of teaser articles with optional podcast details.
 */
package com.ralsabex.nativecore.models.arc

data class PodcastResponseModel(
        @JvmField val articles: List<TeaserModel>,
        @JvmField val podcast: PodcastDetailModel?

)
