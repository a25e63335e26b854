/*
 * Video asset decoded from an article's asset config by ArticleModel.video.
 */
package com.ralsabex.nativecore.models.arc

data class ArticleVideoAssetModel(
    val player: Player,
    val caption: String?,
    val title: String?,
    val description: String?
) {
}
