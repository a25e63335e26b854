/*
 * Describes a responsive image and picks which source URL to load for a given pixel width, falling
 * back to a default image; the type constants are the values ArticleModel compares its asset type
 * against.
 */
package com.ralsabex.nativecore.models.arc

import android.content.Context

open class ArticleImageAssetModel(
    @JvmField val sources: List<ArticleImageAssetSourceModel>?,
    @JvmField val defaultImg: String?,
    @JvmField var caption: String?,
    @JvmField val credit: String? = null,
) {
    companion object {
        const val TYPE_GALLERY = "gallery"
        const val TYPE_IMAGE = "image"
        const val TYPE_VIDEO = "video"
    }

    /**
     * The target width is the display width scaled and truncated, e.g. 1080 px at 0.5 gives 540.
     */
    fun srcForCurrentScreen(context: Context, screenWidthPercentage: Float = 1F): String {
        val widthPixels: Int = context.resources.displayMetrics.widthPixels
        val width: Int = (widthPixels * screenWidthPercentage).toInt()

        return this.srcForWidth(width)
    }

    fun srcForWidth(width: Int): String {
        var src = this.defaultImg
        if (this.sources != null) {
            for (source in this.sources) {
                // Only the first srcSet entry before a comma is considered for each source.
                val csrc = source.srcSet.split(",")[0]

                if (source.media != null) {
                    // The media width is every digit in the query joined, e.g. "(max-width:
                    // 480px)" gives 480; any later source below the target overwrites the earlier
                    // pick.
                    val wMax: Int = source.media.replace("\\D".toRegex(), "").toInt()
                    if (wMax < width || src == null) {
                        src = csrc
                    }
                } else {
                    if (src != null) {
                        try {
                            // The width comes from a "/WxH/" path segment, e.g. "/400x300/" gives
                            // 400, or else from a "width=N" parameter; a URL at or above the
                            // target keeps the current pick, and a URL that can't be parsed is
                            // logged and skipped.
                            val regex = Regex("/\\d+x\\d+/")
                            val regexWithWidth = Regex("width=(\\d+)")

                            val match = regex.find(csrc)
                            val wMax: Int = if (match != null) {
                                match.value.replace("/", "").split("x").map { numeric ->
                                    numeric.toInt()
                                }[0]
                            } else {
                                regexWithWidth.find(csrc)!!.groupValues[1].toInt()
                            }

                            if (wMax >= width) {
                                continue
                            }
                        } catch (error: Exception) {
                            error.printStackTrace()
                            continue
                        }
                    }
                    src = csrc
                }
            }
        }

        // Empty string when neither a default nor any source was chosen.
        return src ?: ""
    }
}
