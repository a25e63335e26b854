/*
 * Immutable value holding a video publisher's name, website and URL strings.
 */
package com.ralsabex.nativecore.models.mvp

data class MvpPublisher(
    val name: String,
    val website: String,
    val vanity_url: String,
    val site_video_url: String,
)
