/*
 * Carries section, subsection, type, date range, sort and query strings plus facet counts, each
 * defaulting to empty.
 */
package com.ralsabex.nativecore.models.arc

data class SolrMetadataModel(
    val primarySection: String = "",
    val subsection: String = "",
    val type: String = "",
    val dateStart: String = "",
    val dateEnd: String = "",
    val sort: String = "",
    val q: String = "",
    val facet_counts: SolrFacetCountsModel = SolrFacetCountsModel()
)
