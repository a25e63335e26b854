/*
 * Response wrapper holding one full, non-null article in its article field.
 */
package com.ralsabex.nativecore.models.arc

open class ArticleResponseModel (
    @JvmField val article: ArticleModel
)
