/*
 * Holds a list of teaser articles together with next and count values.
 */
package com.ixdavio.android.models

import com.ralsabex.nativecore.models.arc.TeaserModel

open class PaginatedArticles(
    val next: Int,
    val count: Int,
    val articles: List<TeaserModel>
)
