/*
 * Models one news entry and turns it into navigation. The companion factories build it from
 * related items, alerts, galleries and videos, and set contentType where routing depends on it.
 * click first tries ArticleHelper with the url and only then falls back to intentFromContentType,
 * which picks the Video, Gallery or News screen, or passes links to PrimeraHoraApp.openUrl.
 * sectionColor separately maps the section path to a color.
 */
package com.ixdavio.android.models

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat

import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R
import com.ixdavio.android.activities.News
import com.ixdavio.android.activities.Video
import com.ixdavio.android.gallery.Gallery
import com.ixdavio.android.utils.ArticleHelper

import kotlin.jvm.JvmStatic

/**
 * contentType and embedCode are the only mutable properties; changing contentType after
 * construction changes where intentFromContentType sends the user.
 */
open class NewsModel (
    @JvmField val id: String = "",
    @JvmField val section: String = "",
    @JvmField val section_id: String = "",
    @JvmField val subsection: String = "",
    @JvmField val subsection_id: String = "",
    @JvmField val title: String = "",
    @JvmField val intro: String = "",
    @JvmField val pub_date: String = "",
    @JvmField val mod_date: String = "",
    @JvmField val url: String = "",
    @JvmField val images: ImagesModel = ImagesModel(),
    @JvmField val adpromo: String = "",
    @JvmField var contentType: String = "",
    var embedCode: String? = null,
) {

    /**
     * Matching is on the whole path, so "/noticias/local" or an empty section_id gets
     * section_default; the chosen resource is resolved to a color int through ContextCompat.
     */
    fun sectionColor(context: Context) = when (section_id) {
        "/estilos-de-vida" -> R.color.section_purple
        "/noticias" -> R.color.section_yellow
        "/brandshare" -> R.color.section_black
        "/entretenimiento" -> R.color.section_blue
        "/deportes" -> R.color.section_red
        "/horoscopo" -> R.color.section_purple
        else -> R.color.section_default
    }.let { ContextCompat.getColor(context, it) }

    /**
     * Returns null for links, which are opened as a side effect, and for video ids that give no
     * valid int; any other or empty contentType opens the article screen.
     */
    fun intentFromContentType(context: Context): Intent? = when (contentType) {
        "video" -> {
            var intent: Intent? = null
            try {
                // Only hand out the intent once the numeric id has been attached
                val videoIntent = Intent(context, Video::class.java)
                // All non-digits are stripped, so id "v-12ab3" becomes 123; an id with no digits
                // leaves an empty string, and too many digits overflow Int, so both throw
                // NumberFormatException.
                videoIntent.putExtra("id", id.replace("\\D".toRegex(), "").toInt())
                intent = videoIntent
            } catch (e: Exception) {
                // The exception is only logged, so the caller gets null and click starts nothing.
                e.printStackTrace()
            }
            intent
        }
        "link" -> {
            PrimeraHoraApp.openUrl(context, Uri.parse(url))
            null
        }
        "gallery" -> {
            val intent = Intent(context, Gallery::class.java)
            intent.putExtra("gallery_id", id)
            intent
        }
        else -> {
            val intent = Intent(context, News::class.java)
            intent.putExtra("id", id)
            intent
        }
    }

    /**
     * The url-derived intent takes precedence even when contentType is set; at most one activity
     * is started, and none when both lookups return null.
     */
    fun click(context: Context) {
        val intentUrl = ArticleHelper.intentFromUrl(context, url, id)
        if (intentUrl != null) context.startActivity(intentUrl)
        else intentFromContentType(context)?.let { context.startActivity(it) }
    }

    companion object {

        /**
         * Section and subsection are fixed labels and only the mobile photo is filled; contentType
         * stays empty, so content-type routing falls back to the article screen.
         */
        @JvmStatic
        fun fromRelatedNews(rel: RelatedNews) = NewsModel(
            id = rel.id,
            section = "Noticias",
            subsection = "Contenido relacionado",
            title = rel.title,
            images = ImagesModel(mobile = ImageMobileModel(
                photo = rel.photo,
                photo_type = rel.photo_type
            )),
        )

        /**
         * The alert tag becomes the section name, not section_id, so sectionColor returns the
         * default color.
         */
        @JvmStatic
        fun fromAlert(alert: AlertModel) = NewsModel(
            id = alert.id,
            section = alert.tag,
            title = alert.message,
        )

        @JvmStatic
        fun fromPhotogallery(gallery: PhotogalleryModel) = NewsModel(
            id = gallery.id,
            section = gallery.categoria_nombre,
            section_id = gallery.categoria_id,
            subsection = gallery.subcategoria_nombre,
            subsection_id = gallery.subcategoria_id,
            title = gallery.title,
            intro = gallery.description,
            pub_date = gallery.pub_date,
            mod_date = gallery.mod_date,
            images = ImagesModel(mobile = ImageMobileModel(photo = gallery.photo)),
            contentType = "gallery"
        )

        @JvmStatic
        fun fromVideo(video: VideoModel): NewsModel {
            val subsection: String
            val subsection_id: String
            // Only the first category is used; a null or empty list leaves both subsection fields
            // empty.
            if (video.categories != null && video.categories.size > 0) {
                subsection = video.categories[0].name
                subsection_id = "/videos/${video.categories[0].vanity_url}"
            } else {
                subsection = ""
                subsection_id = ""
            }

            // The modification date repeats the publish date, and contentType "video" makes
            // intentFromContentType open the Video screen with the id's digits.
            return NewsModel(
                id = video.id.toString(),
                section = video.sectionLabel(),
                section_id = video.arcSectionId(),
                subsection = subsection,
                subsection_id = subsection_id,
                title = video.title,
                intro = video.short_description,
                pub_date = video.published_date,
                mod_date = video.published_date,
                url = video.siteUrl("https://www.news-site.example"),
                images = ImagesModel(mobile = ImageMobileModel(photo = video.thumbnail_url)),
                contentType = "video"
            )
        }
    }
}
