/*
 * Fills one shared header layout from three kinds of content: an article, a video or a photo
 * gallery. Each bind overload sets the same views in turn: the background tip color, the section
 * label, the title, the intro, the author view and the section ad, and it hands the content to the
 * main asset view last. Only the video overload remembers what it bound, through the bound field,
 * and skips a repeat bind of the same video id.
 */
package com.ixdavio.android.news

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.R
import com.ixdavio.android.common.SectionAdVH
import com.ixdavio.android.models.PHArticleModel
import com.ixdavio.android.models.PhotogalleryDetailModel
import com.ixdavio.android.utils.VideoHelper
import com.ixdavio.android.views.HeaderBgTip
import com.ixdavio.android.views.NewsAuthorView

class HeaderViewHolder(v: View): RecyclerView.ViewHolder(v) {

    companion object {
        const val IMG_SQUARE = "c"
        const val IMG_HORIZONTAL = "h"
        const val IMG_VERTICAL = "v"
    }

    val bg = v.findViewById<HeaderBgTip>(R.id.bg)
    val section = v.findViewById<TextView>(R.id.section)
    val title = v.findViewById<TextView>(R.id.title)
    val intro = v.findViewById<TextView>(R.id.intro)
    val author = v.findViewById<NewsAuthorView>(R.id.author)
    val sectionAd = SectionAdVH(v.findViewById(R.id.section_ad_root))
    val mainAsset = v.findViewById<MainAssetView>(R.id.main_asset)

    /**
     * Fonts and selectable text are configured once here, so the bind overloads only change
     * content.
     */
    init {
        val c = itemView.context
        section.typeface = Typefaces.get(c, "Rude-Medium.otf")
        title.typeface = Typefaces.get(c, "RudeSlab-Medium.otf")
        intro.typeface = Typefaces.get(c, "RudeSlab-Book.otf")
        title.setTextIsSelectable(true)
        intro.setTextIsSelectable(true)
    }

    fun bind(article: PHArticleModel) {
        bg.color = article.color(itemView.context)

        // The section label is shown only when the article has a subsection and is hidden
        // otherwise. The video and gallery overloads always set its text but never change its
        // visibility.
        if (article.subsection != null) {
            section.text = article.subsection?.name
            section.visibility = View.VISIBLE
        } else {
            section.visibility = View.GONE
        }
        title.text = article.headline
        intro.text = article.subheadline
        author.update(article)

        sectionAd.alignLeft()
        // If the article has no primary section, an empty string is sent as the ad section. The
        // holder's identity hash is passed as hashCode.
        sectionAd.bind(
            section = article.primarySection?.slug ?: "",
            hashCode = hashCode(),
            subsection = article.subsection?.slug
        )

        mainAsset.bind(article)
    }


    /**
     * Holds the id of the last video bound, starting at -1. Only the video overload reads or
     * writes it.
     */
    var bound = -1
    fun bind(video: VideoModel) {
        // Binding the same video twice returns at once. For example, after video 42 is bound, a
        // second bind(42) leaves every view as it is.
        if (bound == video.id) return
        bound = video.id

        val helper =  VideoHelper()
        bg.color = helper.sectionColor(video, itemView.context)
        section.text = video.sectionLabel()
        title.text = video.title.trim()
        intro.text = video.short_description
        author.update(video)

        sectionAd.alignLeft()
        // Video ads always use the fixed "videos" section, and the subsection comes from
        // arcSectionId().
        sectionAd.bind(section = "videos", hashCode = hashCode(), subsection = video.arcSectionId())

        mainAsset.handleVideo(video)
        // Requests a new layout of the background once all fields are filled. The article overload
        // does not do this.
        bg.requestLayout()
    }

    fun bind(gallery: PhotogalleryDetailModel) {
        bg.color = gallery.sectionColor(itemView.context)
        section.text = gallery.categoria_nombre
        title.text = gallery.title.trim()
        intro.text = gallery.description
        author.update(gallery)

        sectionAd.alignLeft()
        sectionAd.bind(section = gallery.categoria_id, hashCode = hashCode(), subsection = gallery.subcategoria_id)

        mainAsset.bind(gallery)
        bg.requestLayout()
    }
}
