/*
 * Wraps a non-null list of teasers, exposed to Java as a plain field.
 */
package com.ralsabex.nativecore.models.arc

data class ItemsResponseModel(
  @JvmField val items: List<TeaserModel>
)
