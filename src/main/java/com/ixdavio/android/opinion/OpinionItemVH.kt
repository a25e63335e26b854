/*
 * Binds an opinion teaser row that shows the author's circular photo, name and column above the
 * article's date, headline and subheadline. Tapping the photo or name opens the Section screen for
 * "/opinion" with that subsection. Tapping the headline or subheadline opens News. Both shared
 * listeners read their id from the clicked view's tag, which bind sets each time.
 */
package com.ixdavio.android.opinion

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ixdavio.android.R
import com.ixdavio.android.activities.News
import com.ixdavio.android.models.PHArticleModel
import com.ixdavio.android.models.PHSectionModel
import com.ixdavio.android.section.Section

class OpinionItemVH(v: View): RecyclerView.ViewHolder(v) {
	val pic: SimpleDraweeView = v.findViewById(R.id.pic)
	val name: TextView = v.findViewById(R.id.name)
	val column: TextView = v.findViewById(R.id.column)
	val date: TextView = v.findViewById(R.id.date)
	val title: TextView = v.findViewById(R.id.title)
	val intro: TextView = v.findViewById(R.id.intro)

	init {
		name.typeface = Typefaces.get(v.context, "Rude-Bold.otf")
		column.typeface = Typefaces.get(v.context, "Rude-BookItalic.otf")
		date.typeface = Typefaces.get(v.context, "Rude-BookItalic.otf")
		title.typeface = Typefaces.get(v.context, "RudeSlab-MediumItalic.otf")
		intro.typeface = Typefaces.get(v.context, "RudeSlab-Light.otf")
	}

	/**
	 * Reads the subsection id from the tag that bind places on the photo and the name.
	 */
	val authorClick = object : View.OnClickListener {
		override fun onClick(v: View) {
			val i = Intent(v.context, Section::class.java)
			i.putExtra("section", "/opinion")
			i.putExtra("subsection", v.tag as String)
			v.context.startActivity(i)
		}
	}

	/**
	 * Reads the article id from the tag that bind places on the title and the intro.
	 */
	val detailClick = object : View.OnClickListener {
		override fun onClick(v: View) {
			val detailIntent = Intent(v.context, News::class.java)
			detailIntent.putExtra("id", v.tag as String)
			v.context.startActivity(detailIntent)
		}
	}

	fun bind(article: TeaserModel) {
		// The border starts in the default section colour at the opinion_pic_border width; when a
		// subsection is present, only the colour is replaced with the section's own.
		val roundingParams = RoundingParams.asCircle()
		val borderColor = ContextCompat.getColor(itemView.context, R.color.section_default)
		val borderWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.opinion_pic_border).toFloat()
		roundingParams.setBorder(borderColor, borderWidth)
		if(article.subsection != null) {
			pic.setImageURI(article.subsection!!.image())
			roundingParams.setBorder(PHSectionModel.fromSection(article.subsection!!).color(itemView.context), borderWidth)
			name.text = article.subsection!!.name
			name.visibility = View.VISIBLE
			if(article.subsection!!.columnName != null) {
				column.text = article.subsection!!.columnName
				column.visibility = View.VISIBLE
			} else {
				column.visibility = View.GONE
			}
			arrayOf(pic, name).forEach {
				it.tag = article.subsection!!.id
				it.setOnClickListener(authorClick)
			}
		} else {
			// The photo is cleared so a recycled holder does not keep showing the previous author.
			pic.setImageURI(null as String?)
			pic.setOnClickListener(null)
			name.visibility = View.GONE
			column.visibility = View.GONE
		}
		// Rounding is applied after both branches so that whichever border colour was chosen above
		// takes effect.
		pic.hierarchy.roundingParams = roundingParams
		date.text = PHArticleModel.formatDate(article.parseDate(article.displayDate))
		title.text = article.headline
		// Both null and empty subheadlines hide the intro.
		if(article.subheadline.isNullOrEmpty()) {
			intro.visibility = View.GONE
		} else {
			intro.visibility = View.VISIBLE
			intro.text = article.subheadline
		}
		// The tag and listener are set on every bind so clicks follow the article currently in the
		// row.
		arrayOf(title, intro).forEach {
			it.tag = article.id
			it.setOnClickListener(detailClick)
		}
	}
}
