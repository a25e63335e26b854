/*
 * Fills an opinion author header with a circular photo bordered in the section's colour, the
 * author's name and column, an optional Twitter link, and a description cut to three lines with a
 * "see more" control. Both bind overloads lead into bindWithSubsection, which calls handleTw and
 * handleDescription. When the item has no subsection, the whole row is collapsed to zero height
 * instead. Tapping see more calls expand, which lifts the line cap and hides the control until the
 * next handleDescription call sets both again.
 */
package com.ixdavio.android.opinion

import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.AuthorModel
import com.ralsabex.nativecore.models.arc.SectionModel
import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R
import com.ixdavio.android.models.PHArticleModel
import com.ixdavio.android.models.PHSectionModel

class OpinionAuthorVH(v: View): RecyclerView.ViewHolder(v) {
	val pic: SimpleDraweeView = v.findViewById(R.id.pic)
	val author: TextView = v.findViewById(R.id.author)
	val column: TextView = v.findViewById(R.id.column)
	val twArea: View = v.findViewById(R.id.tw_area)
	val tw: TextView = v.findViewById(R.id.tw)
	val descriptionArea: View = v.findViewById(R.id.description_area)
	val description: TextView = v.findViewById(R.id.description)
	val seeMore: TextView = v.findViewById(R.id.see_more)

	init {
		author.typeface = Typefaces.get(itemView.context, "Rude-Bold.otf")
		column.typeface = Typefaces.get(itemView.context, "Rude-BookItalic.otf")
		tw.typeface = Typefaces.get(itemView.context, "Rude-Book.otf")
		description.typeface = Typefaces.get(itemView.context, "RudeSlab-Light.otf")
		seeMore.typeface = Typefaces.get(itemView.context, "Rude-Medium.otf")
		seeMore.setOnClickListener { expand() }
	}

	/**
	 * Removes the three-line cap set by handleDescription by allowing 999 lines.
	 */
	fun expand() {
		description.maxLines = 999
		seeMore.visibility = View.GONE
	}

	/**
	 * The link shows only when twUrl() returns a value; otherwise the area is hidden and its
	 * listener cleared, so a recycled holder does not keep the previous author's link.
	 */
	fun handleTw(subsection: SectionModel) {
		val twUrl = subsection.twUrl()
		if(twUrl != null) {
			tw.text = subsection.columnTwitter
			twArea.visibility = View.VISIBLE
			twArea.setOnClickListener { PrimeraHoraApp.openUrl(twArea.context, Uri.parse(twUrl)) }
		} else {
			twArea.visibility = View.GONE
			twArea.setOnClickListener(null)
		}
	}

	/**
	 * The text is built in this order: the first author's long biography (or the subsection
	 * description when there are no authors), then a blank line and the column name in its own
	 * typeface, then the column description on a new line.
	 */
	fun handleDescription(authors: List<AuthorModel>?, subsection: SectionModel?) {
		val sb = SpannableStringBuilder()
		val authorsCount = authors?.size ?: 0
		if(authorsCount > 0) {
			sb.append(authors!![0].longBiography)
		} else {
			if(subsection != null && subsection.description != null) {
				sb.append(subsection.description)
			}
		}
		if(subsection != null && subsection.columnName != null && !subsection.columnName.isNullOrEmpty()) {
			sb.append("\n\n")
			sb.append(subsection.columnName!!)
			// The TypefaceSpan constructor that takes a Typeface object needs API 28 (P), so older
			// versions fall back to a family name string.
			val span = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					TypefaceSpan(Typefaces.get(itemView.context, "RudeSlab-MediumItalic.otf"))
				else TypefaceSpan("bold|italic")
			// The span covers only the column name just appended. For example, "Bio" (3) plus
			// "\n\n" (2) plus a 5-character name gives length 10, so the span runs from 5 to 10.
			sb.setSpan(span, sb.length - subsection.columnName!!.length, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		}
		if(subsection != null && subsection.columnDescription != null && !subsection.columnDescription!!.isNullOrEmpty()) {
			sb.append("\n${subsection.columnDescription!!}")
		}
		if(sb.isNotEmpty()) {
			description.maxLines = 3
			description.text = sb
			// lineCount is only known after layout, so the check is posted; the button shows only
			// when the text needs more than three lines.
			description.post { seeMore.visibility = if(description.lineCount <= 3) View.GONE else View.VISIBLE }
			descriptionArea.visibility = View.VISIBLE
		} else {
			descriptionArea.visibility = View.GONE
		}
	}

	private fun bindWithSubsection(subsection: SectionModel?, authors: List<AuthorModel>?) {
		if(subsection != null) {
			val roundingParams = RoundingParams.asCircle()
			// The border is 2 dp converted to pixels, in the section's colour; for example, a
			// density of 3 gives 6 px.
			roundingParams.setBorder(PHSectionModel.fromSection(subsection).color(itemView.context), itemView.context.resources.displayMetrics.density * 2)
			pic.hierarchy.roundingParams = roundingParams
			pic.setImageURI(subsection.image())
			author.text = subsection.name
			column.text = subsection.columnName
			handleTw(subsection)
			handleDescription(authors, subsection)
			// The height is reset on every bind because a recycled holder may have been collapsed
			// to 0 by an earlier item that had no subsection.
			itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
		} else {
			itemView.layoutParams.height = 0
		}
	}

	fun bind(teaser: TeaserModel) {
		bindWithSubsection(teaser.subsection, teaser.authors)
	}

	fun bind(article: PHArticleModel) {
		bindWithSubsection(article.subsection, article.authors)
	}
}
