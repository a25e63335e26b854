/*
 * Holds the views of an opinion list row. The constructor finds the picture, column and title
 * views and sets their fonts. Bind fills them from a news item, draws the picture as a circle with
 * a border in the section's color, and makes the row open the news screen with the item's id.
 */
package com.ixdavio.android.home

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R
import com.ixdavio.android.activities.News
import com.ixdavio.android.models.NewsModel

class ItemOpinionVH(v: View) : RecyclerView.ViewHolder(v) {

	val pic: SimpleDraweeView
	val column: TextView
	val title: TextView

	init {
		pic = v.findViewById(R.id.pic)
		column = v.findViewById(R.id.column)
		column.typeface = Typefaces.get(v.context, "Rude-BookItalic.otf")
		title = v.findViewById(R.id.title)
		title.typeface = Typefaces.get(v.context, "RudeSlab-MediumItalic.otf")
	}

	fun bind(news: NewsModel) {
		val res = itemView.context.resources
		val pb = res.getDimensionPixelSize(R.dimen.opinion_pic_border).toFloat()
		val color = news.sectionColor(itemView.context)
		val roundingParams = RoundingParams.asCircle().setBorder(color, pb)

		pic.setImageURI(news.images.mobile.photo)
		pic.hierarchy.roundingParams = roundingParams
		title.text = news.title
		column.text = news.intro
		// The listener is replaced on every bind, so a recycled row opens the item it currently
		// shows rather than an earlier one.
		itemView.setOnClickListener {
			val i = Intent(itemView.context, News::class.java)
			i.putExtra("id", news.id)
			itemView.context.startActivity(i)
		}
	}
}
