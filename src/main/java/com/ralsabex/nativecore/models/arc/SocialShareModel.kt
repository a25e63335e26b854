/*
 * Holds the title, subtitle, image and canonical URL used for sharing.
 */
package com.ralsabex.nativecore.models.arc

data class SocialShareModel(
    @JvmField val title: String,
    @JvmField val subtitle: String,
    @JvmField val imageUrl: String,
    @JvmField val canonicalUrl: String
)
