/*
 * Binds one opinion article into a header row. When the article has a subsection, it is shown as
 * the author block: its section color tints a circular border around the author picture and the
 * divider line, an optional Twitter link is added, and a tap opens the Section screen. Without a
 * subsection the block is hidden and the line uses the default section color. bind calls handleTw.
 * Every optional view gets its visibility and click listener set on both branches, so a reused
 * holder never keeps the previous article's state.
 */
package com.ixdavio.android.news

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.SectionModel
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R
import com.ixdavio.android.models.PHArticleModel
import com.ixdavio.android.models.PHSectionModel
import com.ixdavio.android.section.Section

class HeaderOpinionVH(v: View): RecyclerView.ViewHolder(v) {

    val authorArea = v.findViewById<View>(R.id.author_area)
    val authorPic = v.findViewById<SimpleDraweeView>(R.id.author_pic)
    val authorName = v.findViewById<TextView>(R.id.author_name)
    val column = v.findViewById<TextView>(R.id.column)
    val twArea = v.findViewById<View>(R.id.tw_area)
    val tw = v.findViewById<TextView>(R.id.tw)
    val line = v.findViewById<View>(R.id.line)
    val title = v.findViewById<TextView>(R.id.title)
    val intro = v.findViewById<TextView>(R.id.intro)
    val date = v.findViewById<TextView>(R.id.date)
    val mainAsset = v.findViewById<MainAssetView>(R.id.main_asset)

    /**
     * Fonts are set once when the holder is created, not on each bind, because the same holder is
     * rebound many times.
     */
    init {
        authorName.typeface = Typefaces.get(v.context, "Rude-Bold.otf")
        column.typeface = Typefaces.get(v.context, "Rude-BookItalic.otf")
        title.typeface = Typefaces.get(v.context, "RudeSlab-MediumItalic.otf")
        intro.typeface = Typefaces.get(v.context, "RudeSlab-Book.otf")
        date.typeface = Typefaces.get(v.context, "Rude-Light.otf")
    }

    /**
     * The label shows columnTwitter but the click opens twUrl(), so the area appears only when
     * twUrl() is non-null. The null branch clears the listener so a recycled row can't open
     * another column's link.
     */
    fun handleTw(subsection: SectionModel) {
        val twUrl = subsection.twUrl()
        if (twUrl != null) {
            tw.text = subsection.columnTwitter
            twArea.visibility = View.VISIBLE
            twArea.setOnClickListener { PrimeraHoraApp.openUrl(twArea.context, Uri.parse(twUrl)) }
        } else {
            twArea.visibility = View.GONE
            twArea.setOnClickListener(null)
        }
    }

    fun bind(article: PHArticleModel) {
        // This is the fallback color, replaced by the subsection's section color when one exists;
        // the divider line uses it in both cases.
        var lineColor = ContextCompat.getColor(itemView.context, R.color.section_default)

        val subsection = article.subsection
        if (subsection != null) {
            val ph = PHSectionModel.fromSection(subsection)
            lineColor = ph.color(itemView.context)

            // The border width is 2 dp converted to pixels: on a screen with density 3.0 it is 6
            // px, drawn in the same color as the line.
            val round = RoundingParams.asCircle().setBorder(lineColor, itemView.context.resources.displayMetrics.density * 2)
            authorPic.hierarchy.setRoundingParams(round)
            authorPic.setImageURI(subsection.image())
            authorName.text = subsection.name
            column.text = subsection.columnName
            handleTw(subsection)
            authorArea.visibility = View.VISIBLE
            // The click always targets the "/opinion" section and passes this subsection's id,
            // captured when bind runs.
            authorArea.setOnClickListener {
                val i = Intent(it.context, Section::class.java)
                i.putExtra("section", "/opinion")
                i.putExtra("subsection", subsection.id)
                it.context.startActivity(i)
            }
        } else {
            // Hiding the block and removing its listener keeps a recycled row from showing or
            // opening a previous article's author.
            authorArea.visibility = View.GONE
            authorArea.setOnClickListener(null)
        }

        line.setBackgroundColor(lineColor)

        title.text = article.headline

        // Both null and empty subheadlines hide the intro; its old text stays in the view but is
        // not visible.
        if (!article.subheadline.isNullOrEmpty()) {
            intro.text = article.subheadline
            intro.visibility = View.VISIBLE
        } else {
            intro.visibility = View.GONE
        }

        date.text = article.datetime()

        mainAsset.bind(article)
    }
}
