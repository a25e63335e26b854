/*
 * Wraps a non-null list of GroupedArticle entries, compared by value as a data class.
 */
package com.ralsabex.nativecore.models.arc

data class GroupedArticlesResponseModel(
  val groups: List<GroupedArticle>
)
