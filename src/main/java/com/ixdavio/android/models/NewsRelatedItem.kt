/*
 * Groups related entries under a type label; items has no element type.
 */
package com.ixdavio.android.models

data class NewsRelatedItem(
    @JvmField val type: String,
    @JvmField val items: List<Any>
)
