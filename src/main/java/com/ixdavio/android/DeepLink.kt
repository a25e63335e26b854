/*
 * Turns an incoming URI into an Intent for one of the app's screens. The URI host picks the target
 * screen, and the path segments fill its extras. The activity resolves its own launch data, starts
 * the result if there is one, and then finishes itself. The companion helpers handle hosts whose
 * routing depends on the path, often falling back to a Section listing when a segment is missing
 * or an id does not parse. resolve returns null for an unknown host or a missing required segment,
 * and then nothing is started.
 */
package com.ixdavio.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.ixdavio.android.activities.Home
import com.ixdavio.android.activities.News
import com.ixdavio.android.activities.Video
import com.ixdavio.android.author.Author
import com.ixdavio.android.gallery.Gallery
import com.ixdavio.android.offers.Offers
import com.ixdavio.android.section.LastNews
import com.ixdavio.android.section.Section
import com.ixdavio.android.tag.TagList

class DeepLink : AppCompatActivity() {

    companion object {
        const val TAG: String = "DeepLink"

        /**
         * Dispatches on the host and ignores the scheme; for example, host author with path /42
         * gives Author with extra_id "42", while author with no path gives null.
         */
        fun resolve(context: Context, uri: Uri): Intent? {
            // Returning here skips the log line for hostless URIs; the when would also return null
            // for them through its else branch.
            if (uri.host == null) return null
            Log.d(TAG, "Received: $uri")

            // The host is not among these segments, so path[0] is the first segment after the
            // host.
            val path = uri.pathSegments

            return when (uri.host) {
                "news" -> news(context, path)
                "home" -> Intent(context, Home::class.java)
                "offers" -> Intent(context, Offers::class.java)
                "gallery", "photogallery" -> photos(context, path)
                "photogalleries", "galleries" -> photoSection(context, path)
                "author" -> if (path.size > 0) {
                    Intent(context, Author::class.java).also {
                        it.putExtra("extra_id", path[0])
                    }
                } else null
                "topic", "topics" -> if (path.size > 0) {
                    Intent(context, TagList::class.java).also {
                        it.putExtra("extra_slug", path[0])
                    }
                } else null
                "login" -> Intent(context, Home::class.java).also {
                    it.putExtra("extra_user_screen", "gigya-login-screen")
                }
                "profile" -> Intent(context, Home::class.java).also {
                    it.putExtra("extra_user_screen", "gigya-update-screen")
                }
                "livestream" -> live(context, path)
                "videos", "video" -> videos(context, path)
                "opinion" -> opinion(context, path)
                "horoscope" -> Intent(context, Section::class.java).also {
                    it.putExtra("section", "/horoscopo")
                }
                else -> null
            }
        }


        /**
         * With no segment this opens the photo-gallery section; otherwise the first segment is the
         * gallery id and any later segments are ignored.
         */
        fun photos(context: Context, path: List<String>): Intent? {
            if (path.size < 1) return Intent(context, Section::class.java).also {
                it.putExtra("section", "/fotogalerias")
            }
            return Intent(context, Gallery::class.java).also {
                it.putExtra("gallery_id", path[0])
            }
        }

        /**
         * Always returns a Section; for example, path /viajes adds subsection
         * "/fotogalerias/viajes".
         */
        fun photoSection(context: Context, path: List<String>): Intent {
            return Intent(context, Section::class.java).also {
                it.putExtra("section", "/fotogalerias")
                if (path.size > 0) it.putExtra("subsection", "/fotogalerias/${path[0]}")
            }
        }

        /**
         * A numeric first segment such as "123" opens Video with Int id 123; anything else,
         * including a number outside Int range, is treated as a subsection slug such as
         * "/videos/highlights".
         */
        fun videos(context: Context, path: List<String>): Intent {
            if (path.size < 1) return Intent(context, Section::class.java).also {
                it.putExtra("section", "/videos")
            }
            return try {
                 Intent(context, Video::class.java).also {
                    it.putExtra("id", path[0].toInt())
                }
            } catch (e: NumberFormatException) {
                Intent(context, Section::class.java).also {
                    it.putExtra("section", "/videos")
                    it.putExtra("subsection", "/videos/${path[0]}")
                }
            }
        }

        /**
         * For example, /deportes/futbol gives section "/deportes" and subsection
         * "/deportes/futbol"; "ultimas" opens LastNews; any other first segment is passed to News
         * as a String id. With no segments this opens Home.
         */
        fun news(
            context: Context,
            path: List<String>
        ): Intent? {
            if (path.size < 1) return Intent(context, Home::class.java)
            when (path[0]) {
                "brandstudio", "noticias", "deportes", "entretenimiento"
                    , "opinion", "estilos-de-vida", "suplementos" ->
                    return Intent(context, Section::class.java).also {
                        it.putExtra("section", "/${path[0]}")
                        if (path.size > 1) it.putExtra(
                            "subsection",
                            "/${path[0]}/${path[1]}"
                        )
                    }
                "ultimas", "ultimahora" ->
                    return Intent(context, LastNews::class.java)
                else -> return Intent(context, News::class.java).also {
                    it.putExtra("id", path[0])
                }
            }
        }

        fun live(
            context: Context,
            path: List<String>
        ): Intent? {
            // Without a segment this returns null, so resolve starts nothing; is_live tells Video
            // to treat the id as a stream.
            return if (path.size > 0) {
                Intent(context, Video::class.java).also {
                    // Put as an Int, like videos() does, since Video reads it with getIntExtra; an id
                    // that is no number gives 0, which Video reports as not found.
                    it.putExtra("id", path[0].toIntOrNull() ?: 0)
                    it.putExtra("is_live", true)
                }
            } else null
        }

        /**
         * Same shape as photoSection: the section is always set, and the first segment becomes the
         * subsection.
         */
        fun opinion(context: Context, path: List<String>): Intent {
            return Intent(context, Section::class.java).also {
                it.putExtra("section", "/opinion")
                if (path.size > 0) it.putExtra("subsection", "/opinion/${path[0]}")
            }
        }
    }

    /**
     * Shows no UI of its own; finish() runs whether or not the data resolved, so this activity
     * never stays in the back stack.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.data?.let { uri ->
            resolve(this, uri)?.let {
                startActivity(it)
            }
        }
        finish()
    }

}
