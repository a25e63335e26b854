package com.ixdavio.android.models

import android.content.Context

open class PhotogalleryModel(
    @JvmField val id: String,
    @JvmField val title: String,
    @JvmField val description: String,
    @JvmField val author: String,
    @JvmField val pub_date: String,
    @JvmField val mod_date: String,
    @JvmField val categoria_id: String,
    @JvmField val categoria_nombre: String,
    @JvmField val subcategoria_id: String,
    @JvmField val subcategoria_nombre: String,
    @JvmField val photo: String
) {
    /**
     * The color depends only on categoria_id, through a NewsModel given it as its section_id.
     */
    fun sectionColor(context: Context): Int = NewsModel(
        section_id = categoria_id
    ).sectionColor(context)
}
