/*
 * Holds one gallery photo; toArticle passes a list of these as content elements.
 */
package com.ixdavio.android.models

data class PhotogalleryPhotoModel(
    @JvmField val id: String,
    @JvmField val description: String,
    @JvmField val url: String,
    @JvmField val photo_format: String,
    @JvmField val url_photo: String
)
