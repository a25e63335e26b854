/*
 * One gallery image with its id, width and height; its responsive image, caption and credits may
 * be null.
 */
package com.ralsabex.nativecore.models.arc

data class GalleryImageModel(
    @JvmField val _id: String,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val responsiveImage: ResponsiveImageModel?,
    @JvmField val caption: String?,
    @JvmField val credits: GalleryImageCreditsModel?
)
