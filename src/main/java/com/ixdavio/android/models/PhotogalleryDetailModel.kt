/*
 * Extends PhotogalleryModel with the gallery's photo items and url, and converts the whole gallery
 * into a generic ArticleModel with contentType "gallery".
 */
package com.ixdavio.android.models

import com.ralsabex.nativecore.models.arc.ArticleModel
import com.ralsabex.nativecore.models.arc.AuthorModel
import com.ralsabex.nativecore.models.arc.SectionModel
import com.ralsabex.nativecore.models.arc.SocialShareModel

class PhotogalleryDetailModel(
    id: String,
    title: String,
    description: String,
    author: String,
    pub_date: String,
    mod_date: String,
    categoria_id: String,
    categoria_nombre: String,
    subcategoria_id: String,
    subcategoria_nombre: String,
    photo: String,
    @JvmField val items: List<PhotogalleryPhotoModel>,
    @JvmField val url: String
) : PhotogalleryModel(
    id,
    title,
    description,
    author,
    pub_date,
    mod_date,
    categoria_id,
    categoria_nombre,
    subcategoria_id,
    subcategoria_nombre,
    photo
) {
    /**
     * Sections are built from the category and subcategory ids alone. The plain author name
     * becomes a single AuthorModel. pub_date becomes the display date, and the photo items become
     * content elements. photo is used as the share image, the asset type is empty and the asset
     * config is null.
     */
    fun toArticle(): ArticleModel {
        return ArticleModel(
            id,
            "gallery",
            title,
            description,
            url,
            SectionModel(categoria_id),
            SectionModel(subcategoria_id),
            pub_date,
            listOf(
                AuthorModel(
                    "", author, "", null, true, null, null, null, null, null, null, null, null, null, null,
                    null, null
                )
            ),
            "",
            SocialShareModel(title, description, photo, url),
            description,
            items,
            "",
            null,
        )
    }
}
