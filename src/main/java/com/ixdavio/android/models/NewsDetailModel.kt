/*
 * Adds article body, author, a category id and related groups to the shared news fields, passing
 * the common values unchanged to the parent constructor.
 */
package com.ixdavio.android.models

/**
 * Not a data class and has no defaults, so every argument is required; embedCode is not passed on
 * and stays null.
 */
class NewsDetailModel(
    id: String,
    section: String,
    section_id: String,
    subsection: String,
    subsection_id: String,
    title: String,
    intro: String,
    pub_date: String,
    mod_date: String,
    url: String,
    images: ImagesModel,
    adpromo: String,
    contentType: String,
    @JvmField val body: String,
    @JvmField val author: String,
    @JvmField val category_gigya_id: String,
    @JvmField val related: List<NewsRelatedItem>
) : NewsModel(
    id = id,
    section = section,
    section_id = section_id,
    subsection = subsection,
    subsection_id = subsection_id,
    title = title,
    intro = intro,
    pub_date = pub_date,
    mod_date = mod_date,
    url = url,
    images = images,
    adpromo = adpromo,
    contentType = contentType,
)
