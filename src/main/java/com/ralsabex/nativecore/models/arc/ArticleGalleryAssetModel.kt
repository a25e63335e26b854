/*
 * Gallery asset decoded from an article's asset config, which can be reduced to a single teaser
 * image.
 */
package com.ralsabex.nativecore.models.arc

class ArticleGalleryAssetModel(
        val id: String,
        val headline: String,
        val responsiveImages: HashMap<String, ArticleImageAssetModel>,
        val contentElements: List<Element>
) {
    data class Element(
            val assetConfig: ArticleImageAssetModel
    )

    fun toImageAsset(): ArticleImageAssetModel? {
        /**
         * Without a "standardTeaser" entry there is no image; otherwise its sources are reused,
         * with the headline as caption and no default image.
         */
        val image = this.responsiveImages["standardTeaser"] ?: return null
        return ArticleImageAssetModel(image.sources, null, this.headline, null)

    }
}
