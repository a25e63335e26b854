/*
 * Identifies a content item by id and URL, both of which may be omitted.
 */
package com.ralsabex.nativecore.models.arc

data class ContentDiscoverModel(
    val id: String = "",
    val url: String = "",
)
