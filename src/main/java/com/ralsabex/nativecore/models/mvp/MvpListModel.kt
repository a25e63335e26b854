/*
 * Wraps a list of items of any type with an optional vanity URL.
 */
package com.ralsabex.nativecore.models.mvp

data class MvpListModel<T>(
        @JvmField val items: List<T>,
        @JvmField val vanity_url: String?
)
