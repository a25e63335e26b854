/*
 * Pairs a tag with a page of teaser articles; the paging fields pass straight up to
 * PaginatedArticles.
 */
package com.ixdavio.android.models

import com.ralsabex.nativecore.models.arc.TagModel
import com.ralsabex.nativecore.models.arc.TeaserModel

class TagsResponseModel(
        next: Int,
        count: Int,
        articles: List<TeaserModel>,
        val tag: TagModel
) : PaginatedArticles(next, count, articles)
