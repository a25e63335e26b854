/*
 * Wraps one PHArticleModel in the field article, which Java reads as a plain field.
 */
package com.ixdavio.android.models

data class PHArticleResponseModel(
    @JvmField val article: PHArticleModel
)
