/*
 * Binds a text-only opinion teaser row, setting the date, headline and subheadline in fixed
 * typefaces; tapping the row opens the News activity for that article's id.
 */
package com.ixdavio.android.opinion

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ixdavio.android.R
import com.ixdavio.android.activities.News
import com.ixdavio.android.models.PHArticleModel

class OpinionItemTextVH(v: View): RecyclerView.ViewHolder(v) {
	val date: TextView = v.findViewById(R.id.date)
	val title: TextView = v.findViewById(R.id.title)
	val intro: TextView = v.findViewById(R.id.intro)

	init {
		date.typeface = Typefaces.get(v.context, "Rude-BookItalic.otf")
		title.typeface = Typefaces.get(v.context, "RudeSlab-MediumItalic.otf")
		intro.typeface = Typefaces.get(v.context, "RudeSlab-Light.otf")
	}

	fun bind(article: TeaserModel) {
		// The teaser parses its own display date, and PHArticleModel formats the result for
		// display.
		date.text = PHArticleModel.formatDate(article.parseDate(article.displayDate))
		title.text = article.headline
		if(article.subheadline != null && article.subheadline!!.isEmpty()) {
			intro.visibility = View.GONE
		} else {
			intro.visibility = View.VISIBLE
			intro.text = article.subheadline
		}
		// A new listener is set on every bind, so the captured article always matches the row
		// being shown.
		itemView.setOnClickListener {
			val detailIntent = Intent(it.context, News::class.java)
			detailIntent.putExtra("id", article.id)
			it.context.startActivity(detailIntent)
		}
	}
}
