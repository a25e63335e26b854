/*
 * Holds the views of a breaking-news row in a RecyclerView, sets their fonts once on creation, and
 * fills them from a NewsModel in bind. Binding is skipped when the same news id is already shown,
 * and a click opens the in-app News screen by id or, failing that, the item's url.
 */
package com.ixdavio.android.home

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R
import com.ixdavio.android.activities.News
import com.ixdavio.android.models.NewsModel
import com.ixdavio.android.views.TeaserPic

class BreakingVH(v: View) : RecyclerView.ViewHolder(v) {
    val label: TextView = v.findViewById(R.id.label)
    val labelContainer: View = v.findViewById(R.id.label_container)
    val title: TextView = v.findViewById(R.id.title)
    val intro: TextView = v.findViewById(R.id.intro)
    val pic: TeaserPic = v.findViewById(R.id.pic)

    // Id of the news item currently shown, used to skip rebinding the same item
    var boundElement: String = "NONE"

    init {
        label.typeface = Typefaces.get(v.context, "Rude-Medium.otf")
        title.typeface = Typefaces.get(v.context, "RudeSlab-Bold.otf")
        intro.typeface = Typefaces.get(v.context, "RudeSlab-Light.otf")
    }

    open fun bind(news: NewsModel) {

        // Repeated binds of the same id return early, so the views, image and click listener keep
        // their earlier values; the initial NONE lets the first bind through.
        if (boundElement == news.id) return

        boundElement = news.id

        pic.img(news.images.mobile.small, news.sectionColor(itemView.context), 0)
        // An empty or null section is passed as null rather than as an empty string.
        pic.label(
            if (news.section.isNullOrEmpty()) null else news.section,
            ContextCompat.getColor(itemView.context, R.color.red_breaking_news)
        )

        title.text = news.title
        intro.text = news.intro

        if (news.section.isNullOrEmpty()) {
            labelContainer.visibility = View.GONE
        } else {
            label.text = news.section
            labelContainer.visibility = View.VISIBLE
        }

        itemView.setOnClickListener { view ->
            when {
                !news.id.isNullOrEmpty() -> {
                    val context = view.context
                    val intent = Intent(view.context, News::class.java)
                    intent.putExtra("id", news.id)
                    context.startActivity(intent)

                }
                !news.url.isNullOrEmpty() -> PrimeraHoraApp.openUrl(
                    view.context,
                    Uri.parse(news.url)
                )
            }
        }
    }
}
