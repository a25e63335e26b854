/*
 * Maps each facet field name to a table of values and their counts, empty by default.
 */
package com.ralsabex.nativecore.models.arc

data class SolrFacetCountsModel(val facet_fields: Map<String, Map<String, Int>> = mapOf())
