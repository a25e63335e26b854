/*
 * Adds an AuthorModel to PaginatedArticles, passing next, count and articles through unchanged.
 */
package com.ixdavio.android.models

import com.ralsabex.nativecore.models.arc.AuthorModel
import com.ralsabex.nativecore.models.arc.TeaserModel

class PaginatedArticlesWithAuthor(
    next: Int,
    count: Int,
    articles: List<TeaserModel>,
    val author: AuthorModel
) : PaginatedArticles(next, count, articles)
