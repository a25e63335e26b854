/*
 * Holds a named video section and the videos it lists.
 */
package com.ixdavio.android.models

import com.ralsabex.nativecore.models.mvp.VideoModel

data class VideoSectionModel(
    val name: String,
    val items: List<VideoModel>
)
