/*
 * Holds a photo gallery section's id, name and gallery items.
 */
package com.ixdavio.android.models

data class PhotogallerySectionModel(
    val section_id: String,
    val section_name: String,
    val items: List<PhotogalleryModel>
)
