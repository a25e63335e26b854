/*
 * Search-result teaser whose sections arrive as lists, converted into the shared TeaserModel by
 * toTeaserModel. Every field has a default, so partial input still builds an instance, with
 * restriction "standard" and language "es" when absent.
 */
package com.ralsabex.nativecore.models.arc

import java.util.HashMap

data class SolrTeaserModel(
    val id: String = "",
    val contentType: String = "",
    val headline: String = "",
    val subheadline: String = "",
    val canonicalUrl: String = "",
    val primarySection: List<String> = listOf(),
    val subsection: List<String> = listOf(),
    val displayDate: String = "",
    val mainImageUrl: String = "",
    val authors: List<AuthorModel> = listOf(),
    val responsiveImages: HashMap<String, ResponsiveImageModel>? = null,
    val contentRestriction: String = "standard",
    val language: String = "es"
) {
    /**
     * Only the first entry of each section list is kept, wrapped in a SectionModel, and an empty
     * list gives an empty name. embedCode, playerUrl, podcastDetail and corrections are not
     * passed, so they take TeaserModel's null defaults.
     */
    fun toTeaserModel(): TeaserModel = TeaserModel(
        id = id,
        contentType = contentType,
        headline = headline,
        subheadline = subheadline,
        canonicalUrl = canonicalUrl,
        primarySection = SectionModel(name = primarySection.firstOrNull() ?: ""),
        subsection = SectionModel(name = subsection.firstOrNull() ?: ""),
        displayDate = displayDate,
        authors = authors,
        responsiveImages = responsiveImages,
        contentRestriction = contentRestriction,
        mainImageUrl = mainImageUrl,
        language = language,
    )
}
