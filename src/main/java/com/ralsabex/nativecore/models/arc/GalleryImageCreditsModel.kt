/*
 * Credits a gallery image to a list of authors using the full author model.
 */
package com.ralsabex.nativecore.models.arc

data class GalleryImageCreditsModel(
    @JvmField val by: List<AuthorModel>
)
