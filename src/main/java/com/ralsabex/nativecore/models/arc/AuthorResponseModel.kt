/*
 * Pairs one author with a list of teaser articles returned alongside it.
 */
package com.ralsabex.nativecore.models.arc

data class AuthorResponseModel (
    @JvmField val articles: List<TeaserModel>,
    @JvmField val author: AuthorModel
)
