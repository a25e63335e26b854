/*
 * Holds the views of a live-video list row. The constructor finds the title, intro and teaser
 * video once and sets their fonts, and bind fills them from a news item. The video is reloaded
 * only when the item's embed code differs from the one kept in the row's tag.
 */
package com.ixdavio.android.home

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R
import com.ixdavio.android.models.NewsModel
import com.ixdavio.android.views.TeaserVideo

class ItemLiveVH(v: View) : RecyclerView.ViewHolder(v) {

	val title: TextView
	val intro: TextView
	val video: TeaserVideo

	init {
		v.findViewById<TextView>(R.id.button).typeface = Typefaces.get(v.context, "Rude-Medium.otf")
		title = v.findViewById(R.id.title)
		title.typeface = Typefaces.get(v.context, "RudeSlab-Bold.otf")
		intro = v.findViewById(R.id.intro)
		intro.typeface = Typefaces.get(v.context, "RudeSlab-Light.otf")
		video = v.findViewById(R.id.teaser_video)
	}

	fun bind(news: NewsModel) {
		title.text = news.title
		intro.text = news.intro
		// Set tag to embed code, to check if we need to avoid setting the video again
		val newTag = news.embedCode ?: ""
		// The title and intro are already updated above, so only the video setup is skipped. A
		// null embed code is stored as "", so a row without video also skips this setup after its
		// first bind.
		if (itemView.tag == newTag) return
		itemView.tag = newTag

		val embedCode = news.embedCode
		if (embedCode != null) {
			video.visibility = View.VISIBLE
			video.live(embedCode, news.sectionColor(video.context))
		} else {
			video.visibility = View.GONE
		}
	}
}
