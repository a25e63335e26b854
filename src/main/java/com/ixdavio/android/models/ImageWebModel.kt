/*
 * Immutable web image description: URL, title, caption, alt text and type, each defaulting to
 * empty.
 */
package com.ixdavio.android.models

data class ImageWebModel(
    @JvmField val url: String = "",
    @JvmField val title: String = "",
    @JvmField val caption: String = "",
    @JvmField val alt_text: String = "",
    @JvmField val type: String = "",
)
