/*
 * Immutable holder of mobile image variants, each string paired with a type or size field, all
 * defaulting to empty.
 */
package com.ixdavio.android.models

data class ImageMobileModel(
    @JvmField val small: String = "",
    @JvmField val small_type: String = "",
    @JvmField val short: String = "",
    @JvmField val short_size: String = "",
    @JvmField val photo: String = "",
    @JvmField val photo_type: String = "",
    @JvmField val thumb: String = "",
    @JvmField val thumb_type: String = ""
)
