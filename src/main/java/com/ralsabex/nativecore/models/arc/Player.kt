/*
 * Links a numeric video id with an optional primary section and an optional subsection.
 */
package com.ralsabex.nativecore.models.arc

data class Player(
        val videoId: Int,
        val primarySection: PlayerSection?,
        val subsection: PlayerSection?
)
