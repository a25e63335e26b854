/*
 * Describes one podcast: its id, name, artwork, frequency and description, plus links to its home
 * page, several listening platforms and its RSS feed, each defaulting to empty.
 */
package com.ralsabex.nativecore.models.arc

data class PodcastDetailModel(
        val id: String = "",
        val name: String = "",
        val logoArt: String = "",
        val frequency: String = "",
        val description: String = "",
        val homeLink: String = "",
        val appleLink: String = "",
        val googleLink: String = "",
        val stitcherLink: String = "",
        val spotifyLink: String = "",
        val rssLink: String = ""
)
