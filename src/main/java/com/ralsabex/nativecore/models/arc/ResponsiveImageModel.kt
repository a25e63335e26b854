/*
 * Passes its source list, default URL and alt text to ArticleImageAssetModel; the source list
 * defaults to empty.
 */
package com.ralsabex.nativecore.models.arc

class ResponsiveImageModel(
        sources: List<ArticleImageAssetSourceModel> = emptyList(),
        val defaultUrl: String,
        val alt: String?) :
        ArticleImageAssetModel(sources, defaultUrl, alt)
