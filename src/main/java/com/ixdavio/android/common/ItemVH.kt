/*
 * Fills one list row from any of six item models and sets what a tap opens. Each bind overload
 * picks its model's image URL, section colour, badge type and texts, then hands them to show along
 * with a lambda that builds the intent. show sets every view and the click listener. The caller
 * sets bigPic before bind, because it is read during binding. origin is read only when the row is
 * tapped, so setting it later still applies. Fonts are set once per holder, since one holder is
 * rebound many times.
 */
package com.ixdavio.android.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.helpers.AltetraWidgetHelper
import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R
import com.ixdavio.android.activities.Video
import com.ixdavio.android.models.NewsModel
import com.ixdavio.android.models.PHArticleModel
import com.ixdavio.android.models.PHSectionModel
import com.ixdavio.android.models.PhotogalleryModel
import com.ixdavio.android.utils.ArticleHelper
import com.ixdavio.android.views.TeaserPic

/**
 * List row with a picture, section label, title and intro. A tap opens the bound item.
 */
open class ItemVH(v: View) : RecyclerView.ViewHolder(v) {
    /**
     * The layout given to this holder must contain all four ids, because each lookup is stored in
     * a non-null property.
     */
    val pic: TeaserPic = v.findViewById(R.id.pic)
    val section: TextView = v.findViewById(R.id.section)
    val title: TextView = v.findViewById(R.id.title)
    val intro: TextView = v.findViewById(R.id.intro)

    // Featured rows load the large picture instead of the small one.
    var bigPic = false

    // Handed to the opened screen as its "origin" extra.
    var origin: String? = null

    init {
        // Typefaces are applied at construction, not in bind, so rebinding a recycled row does not
        // set them again.
        section.typeface = Typefaces.get(v.context, "Rude-Medium.otf")
        title.typeface = Typefaces.get(v.context, "RudeSlab-Bold.otf")
        intro.typeface = Typefaces.get(v.context, "RudeSlab-Light.otf")
    }

    open fun bind(news: NewsModel) {
        val images = news.images.mobile
        // The large photo is used for featured rows, and also whenever the small rendition is an
        // empty string. So a non-featured row with no small image still shows the photo.
        show(if (bigPic || images.small.isEmpty()) images.photo else images.small,
            news.sectionColor(itemView.context), picType(news.contentType),
            news.section, news.title, news.intro) {
            // A URL the app can route is tried first; when that gives null, the content type
            // decides the screen.
            ArticleHelper.intentFromUrl(it, news.url, news.id) ?: news.intentFromContentType(it)
        }
    }

    open fun bind(news: TeaserModel) {
        // The label prefers the subsection, while the colour below prefers the primary section,
        // then the subsection, then an empty section model.
        val sectionModel = news.subsection ?: news.primarySection
        // The teaser rendition is sized to the full screen width for big rows and to 0.4 of it
        // otherwise; without it, the main image URL is used.
        show(news.responsiveImages?.get("standardTeaser")?.srcForCurrentScreen(itemView.context, if (bigPic) 1f else 0.4f)
                ?: news.mainImageUrl,
            PHSectionModel.fromSection(news.primarySection ?: sectionModel ?: PHSectionModel()).color(itemView.context),
            picType(news.contentType), sectionModel?.name, news.headline, news.subheadline) {
            // A minimal NewsModel carrying only id, URL and content type reuses the same
            // content-type routing as the news rows.
            NewsModel(id = news.id, url = news.canonicalUrl, contentType = news.contentType).intentFromContentType(it)
        }
    }

    open fun bind(news: PHArticleModel) {
        // The article image comes first, then the gallery's image; with neither, show gets a null
        // URL.
        show((news.image() ?: news.gallery()?.toImageAsset())?.srcForCurrentScreen(itemView.context, if (bigPic) 1f else 0.4f),
            news.color(itemView.context), picType(news.contentType),
            (news.subsection ?: news.primarySection)?.name, news.headline, news.subheadline) {
            NewsModel(id = news.id, url = news.canonicalUrl, contentType = news.contentType).intentFromContentType(it)
        }
    }

    open fun bind(gallery: PhotogalleryModel) {
        // Galleries always get the gallery badge, whatever their content.
        show(gallery.photo, gallery.sectionColor(itemView.context), TeaserPic.TYPE_PHOTOGALLERY,
            gallery.categoria_nombre, gallery.title, gallery.description) {
            NewsModel.fromPhotogallery(gallery).intentFromContentType(it)
        }
    }

    open fun bind(video: VideoModel) {
        show(video.thumbnail_url, PHSectionModel(video.arcSectionId()).color(itemView.context), TeaserPic.TYPE_VIDEO,
            video.sectionLabel(), video.title, video.short_description) {
            // Opens the video screen with the video's id and its live flag.
            Intent(it, Video::class.java).putExtra(Video.KEY_ID, video.id).putExtra(Video.KEY_IS_LIVE, video.is_live)
        }
    }

    open fun bind(item: AltetraWidgetHelper.WidgetResponse.Item) {
        // An absent category becomes an empty section for the colour lookup.
        show(if (bigPic) item.dominantimage else item.dominantthumbnail,
            PHSectionModel(item.category0 ?: "").color(itemView.context), TeaserPic.TYPE_NORMAL,
            item.category0label, item.title, item.description) {
            // Paths the app knows open in-app, anything else in a custom tab.
            PrimeraHoraApp.openUrl(it, Uri.parse(item.url))
            // Returning null makes show start nothing more, so the origin extra is not added for
            // these rows.
            null
        }
    }

    /**
     * Only "gallery" and "video" get their own badge; any other string gives the normal one.
     */
    fun picType(contentType: String) = when (contentType) {
        "gallery" -> TeaserPic.TYPE_PHOTOGALLERY
        "video" -> TeaserPic.TYPE_VIDEO
        else -> TeaserPic.TYPE_NORMAL
    }

    /**
     * Shows the row; an empty section label or intro is hidden. The click builds its intent only
     * when tapped, and a null intent opens nothing more.
     */
    fun show(img: String?, color: Int, type: Int, sectionText: String?, titleText: String, introText: String?,
             intent: (Context) -> Intent?) {
        pic.img(img, color, type)
        // The text is cleared even when the label will be hidden, so a recycled row never keeps
        // the previous item's label.
        section.text = sectionText ?: ""
        section.setTextColor(color)
        section.visibility = if (sectionText.isNullOrEmpty()) View.GONE else View.VISIBLE
        title.text = titleText
        intro.text = introText ?: ""
        intro.visibility = if (introText.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Each show replaces the listener, so the last bind wins; the intent is built with the
        // tapped view's context.
        itemView.setOnClickListener { v ->
            intent(v.context)?.let {
                if (origin != null) it.putExtra("origin", origin)
                v.context.startActivity(it)
            }
        }
    }
}
