/*
 * Groups link list items under an identifier, both exposed to Java as fields.
 */
package com.ralsabex.nativecore.models.arc

data class LinkListModel(
  @JvmField val _id: String,
  @JvmField val items: List<LinkListItem>
)
