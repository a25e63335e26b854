/*
 * Holds the nullable HTML content decoded for articles of asset type "html".
 */
package com.ralsabex.nativecore.models.arc

data class ArticleHtmlAssetModel(
        val content: String?
)
