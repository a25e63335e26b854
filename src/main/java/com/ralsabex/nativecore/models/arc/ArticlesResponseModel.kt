/*
 * Response wrapper holding a list of TeaserModel entries rather than full articles.
 */
package com.ralsabex.nativecore.models.arc

data class ArticlesResponseModel (
    @JvmField val articles: List<TeaserModel>
)
