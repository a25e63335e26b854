/*
 * One responsive image source: an optional media query plus its srcSet string.
 */
package com.ralsabex.nativecore.models.arc

data class ArticleImageAssetSourceModel(
    val media: String?,
    val srcSet: String
)
