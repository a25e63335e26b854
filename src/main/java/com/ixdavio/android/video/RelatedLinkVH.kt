/*
 * ViewHolder for a video's related-link row. When the video has both link text and a URL, the row
 * shows a label and an underlined, clickable link. Otherwise both views are hidden.
 */
package com.ixdavio.android.video

import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R

class RelatedLinkVH(v: View) : RecyclerView.ViewHolder(v) {

    /**
     * Both TextViews use the same bundled font asset.
     */
    val text = v.findViewById<TextView>(R.id.text).apply {
        typeface = Typefaces.get(v.context, "RudeSlab-Book.otf")
    }

    val link = v.findViewById<TextView>(R.id.related_link).apply {
        typeface = Typefaces.get(v.context, "RudeSlab-Book.otf")
    }

    // Class functions

    fun bind(video: VideoModel) {
        if (hasRelatedLink(video)) {

            val color = ContextCompat.getColor(itemView.context, R.color.news_link_underline)
            val content = SpannableString(video.link_text)
            // Setting ds.color changes the text colour as well as drawing the underline, so the
            // whole link is drawn in the news_link_underline colour.
            val span = object : UnderlineSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = true
                }
            }
            // The span covers the whole string, from index 0 to its length.
            content.setSpan(span, 0, video.link_text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            link.text = content
            // The listener is set again on every bind, so a recycled holder opens the URL of the
            // video it is currently bound to.
            link.setOnClickListener {
                PrimeraHoraApp.openUrl(it.context, Uri.parse(video.link_url))
            }

            link.visibility = View.VISIBLE
            text.visibility = View.VISIBLE
        } else {
            // GONE removes the views from the layout, so the row takes no space when there is no
            // link.
            link.visibility = View.GONE
            text.visibility = View.GONE
        }
    }

    // Companion functions

    companion object {
        /**
         * Lives in the companion so callers can check a video without a holder. It is true only
         * when link_text and link_url are both non-null and non-empty.
         */
        fun hasRelatedLink(video: VideoModel) : Boolean {
            return video.link_text != null && video.link_text.isNotEmpty() && video.link_url != null && video.link_url.isNotEmpty()
        }
    }
}
