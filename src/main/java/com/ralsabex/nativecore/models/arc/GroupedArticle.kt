/*
 * Holds one group of teasers with an optional subsection and author; every field may be null.
 */
package com.ralsabex.nativecore.models.arc

data class GroupedArticle(
  val subsection: SectionModel?,
  val author: AuthorModel?,
  val articles: List<TeaserModel>?
)
