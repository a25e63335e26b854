/*
 * Maps an article link to an Intent for the screen that shows it: news and opinion pages, videos,
 * photo galleries and topic lists. The two shorter overloads both end in the three-argument
 * intentFromUri, with an optional id. The host must be in supportedUri. The path is then matched
 * by substring in a fixed order, so the first matching segment wins. Any link that cannot be
 * routed yields null.
 */
package com.ixdavio.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixdavio.android.activities.News
import com.ixdavio.android.activities.Video
import com.ixdavio.android.gallery.Gallery
import com.ixdavio.android.tag.TagList

class ArticleHelper {
    companion object {
        // A null host lets relative URIs through
        private val supportedUri = listOf(
            "primerahora.com",
            "sandbox.primerahora.com",
            "www.primerahora.com",
            null
        )

        @JvmStatic
        fun intentFromUrl(context: Context, url: String, id: String) : Intent? {
            return intentFromUri(context, Uri.parse(url), id)
        }

        @JvmStatic
        fun intentFromUri(context: Context, uri: Uri) : Intent? {
            return intentFromUri(context, uri, null)
        }

        @JvmStatic
        fun intentFromUri(context: Context, uri: Uri, id: String?) : Intent? {
            // A missing path also returns null, so path is non-null for every check below.
            if (!supportedUri.contains(uri.host) || uri.path == null) return null

            if (uri.path!!.contains("/notas/") || uri.path!!.contains("/opinion/")) {
                return Intent(context, News::class.java).also {
                    it.putExtra("uri", uri.path)
                }
            } else if (uri.path!!.contains("/videos/")) {
                try {
                    return Intent(context, Video::class.java).also {
                        // The id is the last dash-separated part of the last path segment with
                        // non-digits removed, e.g. "gol-final-12345" gives 12345; if nothing is
                        // left, toInt throws and the catch makes the method return null.
                        it.putExtra("id", "${uri.lastPathSegment!!.split("-").last().replace(Regex("\\D"), "")}".toInt())
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else if (uri.path!!.contains("/fotogalerias/")) {
                // The gallery is identified only by the caller's id, so the overload without an id
                // always returns null for gallery links.
                if (id != null) {
                    return Intent(context, Gallery::class.java).also {
                        it.putExtra("gallery_id", id)
                    }
                } else {
                    return null
                }
            } else if (uri.path!!.contains("/tema/")) {
                return Intent(context, TagList::class.java).also {
                    // The slug is the last path segment, e.g. /tema/deportes gives deportes.
                    it.putExtra("extra_slug", uri.lastPathSegment)
                }
            }

            return null
        }
    }
}
