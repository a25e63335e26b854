/*
 * Wraps the list of articles returned in an articles response.
 */
package com.ixdavio.android.models

data class ArticlesResponseModel(@JvmField val articles: List<PHArticleModel>)
