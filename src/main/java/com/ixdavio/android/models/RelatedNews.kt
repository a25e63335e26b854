/*
 * Plain data for one related news entry: id, title, photo and types.
 */
package com.ixdavio.android.models

data class RelatedNews(
    val id: String,
    val title: String,
    val photo: String,
    val photo_type: String,
    val content_type: String
)
