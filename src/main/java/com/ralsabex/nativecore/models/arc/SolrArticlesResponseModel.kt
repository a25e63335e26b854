/*
 * Search response holding teasers, metadata, next, count and error, each defaulting to empty or
 * zero.
 */
package com.ralsabex.nativecore.models.arc

data class SolrArticlesResponseModel(
    val articles: List<SolrTeaserModel> = listOf(),
    val metadata: SolrMetadataModel = SolrMetadataModel(),
    val next: Int = 0,
    val count: Int = 0,
    val error: String = ""
)
