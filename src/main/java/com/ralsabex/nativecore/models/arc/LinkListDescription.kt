/*
 * Pairs a link list description's content with its type string; both are non-null.
 */
package com.ralsabex.nativecore.models.arc

data class LinkListDescription(
  val content: String,
  val type: String
)
