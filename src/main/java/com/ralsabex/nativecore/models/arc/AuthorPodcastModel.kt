/*
 * Describes one author podcast by its name, page URL and download URL.
 */
package com.ralsabex.nativecore.models.arc

data class AuthorPodcastModel (
    val download_url: String,
    val name: String,
    val url: String
)
